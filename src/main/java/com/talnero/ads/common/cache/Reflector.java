/*
 * Static reflection helpers for reading and writing fields, calling instance and static methods,
 * checking for a method, loading a class from a dex file and constructing instances. The field and
 * method helpers look up only members declared on the exact runtime class, open access when needed
 * and restore the previous accessibility flag in a finally block. getField, setField and
 * invokeMethod have Safe twins that log the exception and return null or false instead.
 */
package com.talnero.ads.common.cache;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.talnero.common.settings.Preconditions2;
import com.talnero.common.settings.Logger2;

/**
 * Description: 反射器
 */
public final class Reflector {

    private static final String TAG = "Reflector";

    private Reflector() {
    }

    public static Object getField(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        Preconditions2.checkNotNull(target);
        Preconditions2.checkNotEmpty(name);
        boolean accessible = false;
        // getDeclaredField ignores superclasses, so a field inherited by the target's class throws
        // NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        try {
            accessible = field.isAccessible();
            if (!accessible) {
                field.setAccessible(true);
            }
            return field.get(target);
        } finally {
            // Restores the flag even when get throws, so the field is not left accessible.
            field.setAccessible(accessible);
        }
    }

    public static Object getFieldSafe(Object target, String name) {
        Preconditions2.checkNotNull(target);
        Preconditions2.checkNotEmpty(name);
        try {
            // A null result is ambiguous: the field may hold null or the lookup may have failed.
            return getField(target, name);
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
        return null;
    }

    public static boolean setField(Object target, String name, Object newValue) throws NoSuchFieldException, IllegalAccessException {
        Preconditions2.checkNotNull(target);
        Preconditions2.checkNotEmpty(name);
        boolean accessible = false;
        Field field = target.getClass().getDeclaredField(name);
        try {
            accessible = field.isAccessible();
            if (!accessible) {
                field.setAccessible(true);
            }
            field.set(target, newValue);
            // Returns true only on success; failures throw, so false comes only from setFieldSafe.
            return true;
        } finally {
            field.setAccessible(accessible);
        }
    }

    public static boolean setFieldSafe(Object target, String name, Object newValue) {
        Preconditions2.checkNotNull(target);
        Preconditions2.checkNotEmpty(name);
        try {
            return setField(target, name, newValue);
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
        return false;
    }

    public static Object invokeMethod(Object target, String name, Class<?>[] parameterTypes,
                                      Object[] args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Preconditions2.checkNotNull(target);
        Preconditions2.checkNotEmpty(name);
        Method method = target.getClass().getDeclaredMethod(name, parameterTypes);
        boolean accessible = false;
        try {
            accessible = method.isAccessible();
            if (!accessible) {
                method.setAccessible(true);
            }
            // Exceptions thrown by the called method arrive wrapped in InvocationTargetException.
            return method.invoke(target, args);
        } finally {
            method.setAccessible(accessible);
        }
    }

    public static Object invokeMethodSafe(Object target, String name, Class<?>[] parameterTypes,
                                          Object[] args) {
        Preconditions2.checkNotNull(target);
        Preconditions2.checkNotEmpty(name);
        try {
            return invokeMethod(target, name, parameterTypes, args);
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
        return null;
    }

    public static boolean hasMethod(Object target, String name, Class<?>... parameterTypes) {
        try {
            // Like the other lookups, this sees only methods declared on the runtime class, and a
            // null target throws NullPointerException rather than returning false.
            target.getClass().getDeclaredMethod(name, parameterTypes);
            return true;
        } catch (NoSuchMethodException e) {
            // ignored.
        }
        return false;
    }

    /**
     * 反射类加载
     */
    public static Class<?> loadDexClass(Context context, String dexPath, String className, String optimizedDirectory) {
        // A new loader is made on every call, with no native library path and the context's loader
        // as parent, so classes the parent can supply come from it first.
        DexClassLoader tempLoader = new DexClassLoader(dexPath, optimizedDirectory, null, context.getClassLoader());
        Class<?> tempClass = null;
        try {
            tempClass = tempLoader.loadClass(className);
        } catch (Exception e) {
            // Any loading failure is logged and turns into a null return.
            Logger2.warn(TAG, "Load class exception:" + e.toString());
            tempClass = null;
        }
        return tempClass;
    }

    public static Object newInstance2(Class<?> clz, Object[] args, Class<?>... parameters) {
        if (null == clz) {
            return null;
        }
        Object obj;
        try {
            // A null args array selects the no-argument constructor; otherwise getConstructor
            // finds only public constructors matching parameters, and any failure returns null.
            if (args != null) {
                Constructor<?> c = clz.getConstructor(parameters);
                obj = c.newInstance(args);
            } else {
                obj = clz.newInstance();//调用空的构造函数
            }

        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }

    public static Object invokeStatic(Class sourceClass, String name, Class<?>[] parameterTypes,
                                      Object[] args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = sourceClass.getDeclaredMethod(name, parameterTypes);
        boolean accessible = false;
        try {
            accessible = method.isAccessible();
            if (!accessible) {
                method.setAccessible(true);
            }
            // The class object is passed as the receiver, which Method.invoke ignores for a static
            // method.
            return method.invoke(sourceClass, args);
        } finally {
            method.setAccessible(accessible);
        }
    }
}
