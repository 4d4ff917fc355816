package com.ixretia.uddi.config;

/**
 * EPI used to pass directory with the UDDI configuration files.
 */
public interface UDDIConfigReference {

	/**
	 * Returns name of the configuration directory.<p>
	 *
	 * Name is relative to the directory of the configuration reference
	 * location and should point to valid directory containing UDDI
	 * configuration files.
	 *
	 * @return relative name of the configuration directory.
	 */
	public String getUddiConfigDir();
}
