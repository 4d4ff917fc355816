/*
 * Declares paired getters and setters for a node's operator name, two operational business keys,
 * web UI URL and default key generator, which NodeConfiguration reads.
 */
package com.ixretia.uddi.config;

public interface NodeConfig {
  void setOperatorName(String operatorName);
  String getOperatorName();
  void setOperationalBusinessKey(String operationalBusinessKey);
  String getOperationalBusinessKey();
  void setOperationalBusinessKeyV2(String operationalBusinessKeyV2);
  String getOperationalBusinessKeyV2();
  void setWebUIUrl(String webUIUrl);
  String getWebUIUrl();
  void setDefaultKeyGenerator(String defaultKeyGenerator);
  String getDefaultKeyGenerator();
}
