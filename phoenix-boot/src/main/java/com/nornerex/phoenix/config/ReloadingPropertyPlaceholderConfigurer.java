/*
 * Resolves ${...} placeholders in bean definitions as Spring's configurer does, and keeps the raw
 * text of each one so it can be resolved again. setProperties adds reloadBeans as a listener when
 * the properties are a ReloadableProperties. processProperties records each value that holds a
 * placeholder, plus the bean factory, before resolving. On each reload, reloadBeans resolves the
 * recorded texts again and writes the results into the live singletons.
 */
package com.nornerex.phoenix.config;

import com.nornerex.phoenix.config.ReloadablePropertiesFactoryBean.ReloadableProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * 占位符配置器：配置重新加载后，以 ${...} 写的 bean 属性取新值
 */
@SuppressWarnings("deprecation")
public class ReloadingPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReloadingPropertyPlaceholderConfigurer.class);

    /** bean name, property name and the text with placeholders, as written */
    private final List<String[]> placeholderValues = new ArrayList<>();

    private ConfigurableListableBeanFactory beanFactory;

    @Override
    public void setProperties(Properties properties) {
        super.setProperties(properties);
        if (properties instanceof ReloadableProperties) {
            ((ReloadableProperties) properties).addListener(this::reloadBeans);
        }
    }

    @Override
    protected void processProperties(ConfigurableListableBeanFactory beanFactory, Properties props) {
        this.beanFactory = beanFactory;
        for (String beanName : beanFactory.getBeanDefinitionNames()) {
            for (PropertyValue pv : beanFactory.getBeanDefinition(beanName).getPropertyValues().getPropertyValues()) {
                Object value = pv.getValue();
                String text = value instanceof TypedStringValue ? ((TypedStringValue) value).getValue()
                        : value instanceof String ? (String) value : null;
                // Recorded before super runs, because super rewrites the definitions with resolved
                // values and the raw text would be lost. Only string values are kept; bean
                // references and other value types give null text.
                if (text != null && text.contains(placeholderPrefix)) {
                    placeholderValues.add(new String[]{beanName, pv.getName(), text});
                }
            }
        }
        super.processProperties(beanFactory, props);
    }

    private void reloadBeans() {
        // Null until processProperties has run, so a reload before that does nothing.
        if (beanFactory == null) {
            return;
        }
        try {
            // mergeProperties builds the set again from the local properties, which now hold the
            // reloaded values.
            Properties props = mergeProperties();
            PropertyPlaceholderHelper helper = new PropertyPlaceholderHelper(placeholderPrefix, placeholderSuffix,
                    valueSeparator, ignoreUnresolvablePlaceholders);
            for (String[] placeholderValue : placeholderValues) {
                // Only beans already created as singletons are updated. Each text resolves from
                // props first, then from system properties, and is set through a BeanWrapper that
                // converts the string to the property's type.
                if (beanFactory.containsSingleton(placeholderValue[0])) {
                    String value = helper.replacePlaceholders(placeholderValue[2],
                            placeholder -> resolvePlaceholder(placeholder, props, SYSTEM_PROPERTIES_MODE_FALLBACK));
                    new BeanWrapperImpl(beanFactory.getBean(placeholderValue[0])).setPropertyValue(placeholderValue[1], value);
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("reload bean properties exception.", e);
        }
    }
}
