/*
 * Interfaces for the directory section of the configuration, arranged as a tree. At the top it
 * holds two flags, a list of plain name/value properties and a list of coded properties. Under
 * them are a Scenarios element, a User element and a Group element. Each scenario has a name, its
 * own properties and a Domains element that splits Domain entries into an Enable list and a
 * Disable list. User and Group each carry properties plus a PropertiesMapping, and Group adds a
 * list of disabled searchbases. Each newX method creates a child element, addX adds one entry to a
 * list, and getX/setX read or replace the whole array.
 */
package com.ixretia.uddi.account.config;

public interface Directory
{
	boolean getSuppressWarnings();

	void setSuppressWarnings();

	boolean getExtraBind();

	void setExtraBind();

	Property[] getProperty();

	void setProperty(Property[] property);
	
	void addProperty(Property property);
	
	Property newProperty();

	/**
	 * Kept apart from getProperty: these entries hold their value in the value_coded field instead
	 * of value.
	 */
	PropertyCoded[] getPropertyCoded();

	void setPropertyCoded(PropertyCoded[] propertyCoded);
	
	void addPropertyCoded(PropertyCoded propertyCoded);
	
	PropertyCoded newPropertyCoded();

	Scenarios newScenarios();

	Scenarios getScenarios();

	void setScenarios();

	User newUser();

	User getUser();

	void setUser(User user);

	Group newGroup();

	Group getGroup();

	void setGroup(Group group);

	// === static interfaces ===

	
	interface Scenarios
	{
		String getType();

		void setType();

		Scenario[] getScenario();

		void setScenario(Scenario[] scenario);
		
		void addScenario(Scenario scenario);
		
		Scenario newScenario();

		
		/**
		 * A named scenario with its own Directory.Property list and one Domains element.
		 */
		interface Scenario
		{
			String getName();

			void setName(String name);

			Property[] getProperty();

			void setProperty(Property[] property);
			
			void addProperty(Property property);
			
			Property newProperty();

			Domains newDomains();
			
			Domains getDomains();

			void setDomains(Domains domains);

			
			/**
			 * Enable and Disable have the same shape; which list a Domain sits in is the only
			 * thing that tells the two apart.
			 */
			interface Domains
			{
				Enable newEnable();
				
				Enable getEnable();

				void setEnable(Enable enable);

				Disable newDisable();
				
				Disable getDisable();

				void setDisable(Disable disable);

				
				interface Disable
				{
					Domain[] getDomain();

					void setDomain(Domain[] domain);
					
					void addDomain(Domain domain);
					
					Domain newDomain();
				}

				
				interface Enable
				{
					Domain[] getDomain();

					void setDomain(Domain[] domain);
					
					void addDomain(Domain domain);
					
					Domain newDomain();
				}

				
				/**
				 * A domain pairs a name with a dn string.
				 */
				interface Domain
				{
					String getName();

					void setName(String name);

					String getDn();

					void setDn(String dn);
				}
			}
		}
		
	}
	
	/**
	 * Same four property methods that Scenario, User and Group declare, but none of them extends
	 * this interface.
	 */
	public interface PropertiesContainer
	{

		Property[] getProperty();

		void setProperty(Property[] property);
		
		void addProperty(Property property);
		
		Property newProperty();
	}



	interface Property
	{
		String getName();

		void setName(String name);

		String getValue();

		void setValue(String value);
	}

	/**
	 * Same name key as Property, but the value is read and written through
	 * getValue_coded/setValue_coded.
	 */
	interface PropertyCoded
	{
		String getName();

		void setName(String name);

		String getValue_coded();

		void setValue_coded(String value_encoded);
	}

	interface User
	{
		PropertiesMapping newPropertiesMapping();
		
		PropertiesMapping getPropertiesMapping();

		void setPropertiesMapping(PropertiesMapping propertiesMapping);

		Property[] getProperty();

		void setProperty(Property[] property);
		
		void addProperty(Property property);
	
		Property newProperty();
	}

	/**
	 * Same members as User, plus the DisableSearchbases list.
	 */
	interface Group
	{
		PropertiesMapping newPropertiesMapping();
		
		PropertiesMapping getPropertiesMapping();

		void setPropertiesMapping(PropertiesMapping propertiesMapping);

		Property[] getProperty();

		void setProperty(Property[] property);
		
		void addProperty(Property property);
	
		Property newProperty();

		DisableSearchbases newDisableSearchbases();
		
		DisableSearchbases getDisableSearchbases();

		void setDisableSearchbases(DisableSearchbases disableSearchbases);

		
		interface DisableSearchbases
		{
			Searchbase[] getSearchbase();

			void setSearchbase(Searchbase[] searchbase);
			
			void addSearchbase(Searchbase searchbase);

			Searchbase newSearchbase();

			
			interface Searchbase
			{
				String getDn();

				void setDn(String dn);
			}
		}
	}

	/**
	 * Inside this interface, Property means the nested PropertiesMapping.Property, which hides
	 * Directory.Property. So getProperty here returns uddiName/directoryName pairs, not name/value
	 * pairs.
	 */
	interface PropertiesMapping
	{
		Property[] getProperty();

		void setProperty(Property[] property);
		
		void addProperty(Property property);
	
		Property newProperty();

		
		/**
		 * One mapping entry linking a uddiName to a directoryName.
		 */
		interface Property
		{
			String getUddiName();

			void setUddiName(String uddiName);

			String getDirectoryName();

			void setDirectoryName(String directoryName);
		}
	}
}
