/*
 * Root configuration element that wraps a single Directory element, with a factory for creating
 * it.
 */
package com.ixretia.uddi.account.config;

public interface DirectoryConfig
{
	Directory getDirectory();

	Directory newDirectory();

	void setDirectory(Directory directory);

}
