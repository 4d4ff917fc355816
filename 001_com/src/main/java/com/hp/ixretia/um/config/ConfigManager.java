package com.hp.ixretia.um.config;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Singleton for accessing config beans
 */
public class ConfigManager implements ApplicationContextAware {
    private BeanFactory beanFactory;

    private static ConfigManager instanceRef;

    /**
     * Every construction overwrites the static reference, so the most recently created instance
     * becomes the one getInstance returns.
     */
    public ConfigManager() {
        instanceRef = this;
    }

    /**
     * Not synchronized. Outside Spring, this creates an instance with no bean factory, which must
     * then be supplied through setXmlBeansFactory before any lookup.
     */
    public static ConfigManager getInstance() {
        if (instanceRef == null) {
            new ConfigManager();
        }
        return instanceRef;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.beanFactory = applicationContext;
    }

    /**
     * Set current xmlBeansFactory.
     *
     * Should be called from client code in following situation:
     * <ul>
     *   <li>if ConfigManager is used NOT wihin spring dependency injection</li>
     *   <li>if there is more than one configuration context.xml and you need to initialize ConfigManager with configuration context defined in given context.xml</li>
     * </ul>
     *
     * @param xmlBeansFactory spring context
     */
    public void setXmlBeansFactory(BeanFactory xmlBeansFactory){
        // Writes to the current singleton rather than to this object, so calling it on an older
        // instance still affects getInstance().
        ConfigManager.getInstance().beanFactory = xmlBeansFactory;
    }

    /**
     * Returns bean which has name beanName and has to implement Configuration interface
     * @param beanName name of a bean in context
     * @return selected bean
     * @throws org.springframework.beans.factory.NoSuchBeanDefinitionException if bean with beanName doesn't exist in current context
     */
    public Configuration getConfiguration(String beanName) {
        // Asserts run only with -ea. Without it, a missing factory surfaces as a
        // NullPointerException on the next line.
        assert this.beanFactory != null;
        // Throws ClassCastException if the bean does not implement Configuration.
        return (Configuration) beanFactory.getBean(beanName);
    }

    /**
     * Returns bean which has name beanName
     * This method should be used for type which doesn't implement Configuration interface
     * @param beanName name of a bean in context
     * @return selected bean
     * @throws org.springframework.beans.factory.NoSuchBeanDefinitionException if bean with beanName doesn't exist in current context
     */
    public <T> T getBean(String beanName) {
        assert this.beanFactory != null;
        return (T) beanFactory.getBean(beanName);
    }

}
