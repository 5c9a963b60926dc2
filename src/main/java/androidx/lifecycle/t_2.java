/*
 * Decides how lifecycle callbacks reach an observer class: type 2 when constructors of generated
 * adapter classes are found for it, type 1 when it must fall back to reflection over annotated
 * methods. c resolves a class by walking its superclass and interfaces recursively, and caches
 * each answer in a. Every class cached as 2 also has its constructor list in b, and subclasses
 * copy from that list. b builds an adapter class name, and a builds one adapter around an
 * observer.
 */
package androidx.lifecycle;

import app.log.LogHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class t_2 {

    /**
     * Maps a class to its resolved type, 1 or 2; c fills it for every class it resolves, including
     * the early fallbacks.
     */
    public static final HashMap a = new HashMap();
    /**
     * Maps a class to its adapter constructors, each taking the observer; it has entries for
     * exactly the classes that c resolved as 2.
     */
    public static final HashMap b = new HashMap();

    /**
     * Passes the observer to one constructor and hands the new adapter to LogHelper.record; each
     * reflective failure is rethrown unchecked, so a broken adapter aborts instead of being
     * skipped.
     */
    public static void a(Constructor constructor, Object object) {
        try {
            LogHelper.record(constructor.newInstance(object));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static String b(String simpleClassName) {
        return simpleClassName.replace(".", "_") + "_LifecycleAdapter";
    }

    // Returns 2 when generated adapter constructors are known for the class, 1 otherwise; results are cached.
    public static int c(Class klass) {
        int ret;
        Class curKlass = klass;
        Integer kType = (Integer)a.get(curKlass);
        if (kType != null) {
            ret = kType;
        } else {
            String canonicalName = curKlass.getCanonicalName();
            // Anonymous and local classes have no canonical name, so they go straight to type 1.
            if (canonicalName != null) {
                Constructor constructor = null;
                do {
                    try {
                        Package pkg = curKlass.getPackage();
                        String pkgName;
                        String canonicalName1 = curKlass.getCanonicalName();
                        if (pkg != null) {
                            pkgName = pkg.getName();
                        } else {
                            pkgName = "";
                        }
                        String fullName;
                        if (!pkgName.isEmpty()) {
                            // Strips the package and its dot, so for p.Outer.Inner the name
                            // becomes Outer.Inner and the class looked up is
                            // p.Outer_Inner_LifecycleAdapter.
                            canonicalName1 = canonicalName1.substring(pkgName.length() + 1);
                        }
                        String fullName1 = b(canonicalName1);
                        if (!pkgName.isEmpty()){
                            fullName = pkgName.concat(".").concat(fullName1); 
                        } else {
                            fullName = fullName1;
                        }
                        // The adapter must declare a constructor taking exactly this class; if the
                        // adapter exists without one, NoSuchMethodException is rethrown instead of
                        // falling back.
                        constructor = Class.forName(fullName).getDeclaredConstructor(new Class[] {curKlass});
                        if (!constructor.isAccessible()) {
                            constructor.setAccessible(true);
                        }
                    } catch (ClassNotFoundException e) {
                        constructor = null;
                        break;
                    } catch (NoSuchMethodException e) {
                        throw new RuntimeException(e);
                    }
                } while (false);

                if (constructor != null) {
                    b.put(curKlass, Collections.singletonList(constructor));
                    ret = 2;
                } else {
                    ClassesInfoCache kInstance = ClassesInfoCache.sInstance;
                    HashMap callbackInfo = kInstance.mHasLifecycleMethods;
                    // Null means this class has not been scanned yet; a stored FALSE skips the
                    // rescan.
                    Boolean kHasLifecycleMethods = (Boolean) callbackInfo.get(curKlass);
                

                    if (kHasLifecycleMethods == null) {
                        Method[] methods;
                        try {
                            // NoClassDefFoundError here means some method signature names a class
                            // absent at runtime; it is rethrown as an IllegalArgumentException
                            // with guidance.
                            methods = curKlass.getDeclaredMethods();
                        } catch (NoClassDefFoundError e2) {
                            throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.", e2);
                        }
                        int length2 = methods.length;
                        int i2 = 0;
                        while (i2 < length2) {
                            // The first method carrying OnLifecycleEvent ends the scan and hands
                            // all declared methods to createInfo; the class then resolves to 1.
                            if (((OnLifecycleEvent) methods[i2].getAnnotation(OnLifecycleEvent.class)) != null) {
                                kInstance.createInfo(curKlass, methods);
                                kHasLifecycleMethods = true;
                                break;
                            } else {
                                i2++;
                            }
                        }
                        // No annotated method found: remember the negative result.
                        if (i2 >= length2) {
                            callbackInfo.put(curKlass, Boolean.FALSE);
                            kHasLifecycleMethods = false;
                        }
                    }
                    if (!kHasLifecycleMethods.booleanValue()) {
                        // Without annotated methods of its own, the class is type 2 only if it has
                        // at least one observer superclass or interface and each of them is type
                        // 2; their constructor lists are merged.
                        boolean parentAdapter = false;
                        Class superklass = curKlass.getSuperclass();
                        List list = null;
                        if (superklass != null && LifecycleObserver.class.isAssignableFrom(superklass)) {
                            parentAdapter = true;
                        }
                        if (parentAdapter) {
                            // Recursive resolve; one reflective ancestor forces this class to type
                            // 1, which is cached before returning.
                            if (c(superklass) == 1) {
                                a.put(curKlass, 1);
                                return (Integer) 1;
                            }
                            // Copied so that adding interface constructors leaves the superclass's
                            // own entry in b unchanged.
                            list = new ArrayList((Collection) b.get(superklass));
                        }
                        for (Class iface : curKlass.getInterfaces()) {
                            if (iface != null && LifecycleObserver.class.isAssignableFrom(iface)) {
                                if (c(iface) != 1) {
                                    if (list == null) {
                                        list = new ArrayList();
                                    }
                                    // The list is not deduplicated, so a constructor reached
                                    // through two paths is added twice.
                                    list.addAll((Collection) b.get(iface));
                                } else {
                                    a.put(curKlass, 1);
                                    return (Integer) 1;
                                }
                            }
                        }
                        if (list != null) {
                            b.put(curKlass, list);
                            ret = 2;
                        } else {
                            // No observer superclass or interface, so there is nothing to merge
                            // and the class is type 1.
                            ret = 1;
                        }

                    } else {
                        ret = 1;
                    }
                }
            } else {
                ret = 1;
            }
            a.put(klass, ret);
        }

        return ret;
    }
}
