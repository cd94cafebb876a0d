// Stand-in for the platform's bean registry (com.adventnet.mfw.bean.BeanUtil).
package com.adventnet.mfw.bean;

import com.adventnet.customview.TableViewManager;
import com.adventnet.persistence.Persistence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Hands out the platform's beans by name: "Persistence" (the persistence stand-in's store),
 * "TableViewManager" (the table view manager) and "EPMDataAccess" (the product's EPM data access class).
 * Each bean is made once and shared.
 */
public final class BeanUtil {

    private static final Map<String, Object> BEANS = new ConcurrentHashMap<>();

    private BeanUtil() {
    }

    public static Object lookup(String beanName) throws NamingException {
        Object bean = BEANS.get(beanName);
        if (bean == null) {
            bean = create(beanName);
            Object earlier = BEANS.putIfAbsent(beanName, bean);
            bean = earlier != null ? earlier : bean;
        }
        return bean;
    }

    private static Object create(String beanName) throws NamingException {
        try {
            switch (beanName) {
                case "Persistence":
                    return new Persistence();
                case "TransactionManager":
                    return new com.adventnet.db.api.RelationalTransactionManager();
                case "TableViewManager":
                    return new TableViewManager();
                case "EPMDataAccess":
                    return Class.forName("com.adventnet.sym.server.patch.epm.EPMDataAccess").getDeclaredConstructor().newInstance();
                default:
                    throw new NameNotFoundException(beanName);
            }
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            NamingException ne = new NamingException("Cannot create bean " + beanName);
            ne.setRootCause(e);
            throw ne;
        }
    }
}
