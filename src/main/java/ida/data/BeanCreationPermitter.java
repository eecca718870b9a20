/*
 * Guards bean creation with one single-permit semaphore per bean class from IDABeans, so at most
 * one creation per class runs at a time; callers must release each acquired permit.
 */
package ida.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class BeanCreationPermitter {
  private static final Map<Class<? extends IDABean>, Semaphore> map = new HashMap<Class<? extends IDABean>, Semaphore>();

  static {
    for (Class<? extends IDABean> cl : IDABeans.getBeanClasses()) {
      map.put(cl, new Semaphore(1, false));
    }
  }

  public static boolean acquireCreationPermit(Class<? extends IDABean> beanClass) {
    // Only classes registered at class load have a semaphore; others fail on map lookup.
    Semaphore s = map.get(beanClass);
    try {
      s.acquire();
      return true;
    } catch (InterruptedException e) {
      // Blocking acquire; interruption returns false without holding a permit.
      return false;
    }
  }

  public static void releaseCreationPermit(Class<? extends IDABean> beanClass) {
    map.get(beanClass).release();
  }

  public static boolean isCreationPermitted(Class<? extends IDABean> beanClass) {
    return map.get(beanClass).availablePermits() > 0;
  }

}
