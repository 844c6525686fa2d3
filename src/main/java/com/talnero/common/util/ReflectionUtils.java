/*
 * Static helpers that load a class from a dex file, create instances, and read, write or call
 * members through reflection, including private ones. The field and method helpers look members up
 * with getDeclaredField or getDeclaredMethod on the object's runtime class, so inherited members
 * are not found. They make the member accessible for the one call and restore the earlier flag in
 * a finally block, even when the call throws. The Quietly variants wrap the throwing versions, log
 * any exception and return null or false instead.
 */
package com.talnero.common.util;

import android.content.Context;

import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.Preconditions2;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtils {

    private static final String TAG = "Reflector";

    private ReflectionUtils() {
    }

    /**
     * Each call builds a new DexClassLoader whose parent is the context's loader, so classes that
     * loader already knows resolve there first; null means no native library path. A load failure
     * is logged and null returned.
     */
    public static Class<?> loadClassFromDex(final Context context, String dexPath,
                                            String className, final String dexOutputDir) {
        DexClassLoader cl = new DexClassLoader(dexPath, dexOutputDir, null,
                context.getClassLoader());
        Class<?> clazz = null;
        try {
            clazz = cl.loadClass(className);
        } catch (Exception e) {
            Logger2.warn(TAG, "Load class exception:" + e.toString());
        }
        return clazz;
    }

    /**
     * Passing the class as the receiver works because Method.invoke ignores that argument for
     * static methods; only methods declared on clazz itself are found.
     */
    public static Object invokeStaticMethod(Class clazz, final String methodName, final Class<?>[] parameterTypes,
                                            final Object[] args) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
        final boolean isAccessible = method.isAccessible();
        try {
            if (!isAccessible) {
                method.setAccessible(true);
            }
            // Any exception thrown by the target method reaches the caller wrapped in
            // InvocationTargetException.
            return method.invoke(clazz, args);
        } finally {
            method.setAccessible(isAccessible);
        }
    }

    /**
     * A null init calls the no-argument constructor; otherwise getConstructor finds only a public
     * constructor whose types match parameterTypes exactly, so init must line up with them in
     * count and order. Any failure, including one thrown by the constructor itself, yields null.
     */
    public static Object newInstance3(Class<?> clazz, final Object[] init,
                                        final Class<?>... parameterTypes) {
        if (clazz == null) {
            return null;
        }
        try {
            return (init == null) ? clazz.newInstance() :
                clazz.getConstructor(parameterTypes).newInstance(init);
        } catch (Exception exp) {
            return null;
        }
    }

    public static Object getField(Object object, final String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        Preconditions2.checkNotNull(object);
        Preconditions2.checkNotEmpty(fieldName);
        Field mem = object.getClass().getDeclaredField(fieldName);
        final boolean isAccessible = mem.isAccessible();
        try {
            if (!isAccessible) {
                mem.setAccessible(true);
            }
            return mem.get(object);
        } finally {
            mem.setAccessible(isAccessible);
        }
    }

    public static Object invokeMethod(Object object, final String methodName, final Class<?>[] parameterTypes,
                                      final Object[] args) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        Preconditions2.checkNotNull(object);
        Preconditions2.checkNotEmpty(methodName);
        Method method = object.getClass().getDeclaredMethod(methodName, parameterTypes);
        final boolean isAccessible = method.isAccessible();
        try {
            if (!isAccessible) {
                method.setAccessible(true);
            }
            return method.invoke(object, args);
        } finally {
            method.setAccessible(isAccessible);
        }
    }

    /**
     * Returns true on every normal exit; failures surface only as the declared exceptions.
     */
    public static boolean setField(Object object, final String fieldName, final Object value)
            throws NoSuchFieldException, IllegalAccessException {
        Preconditions2.checkNotNull(object);
        Preconditions2.checkNotEmpty(fieldName);
        Field mem = object.getClass().getDeclaredField(fieldName);
        final boolean isAccessible = mem.isAccessible();
        try {
            if (!isAccessible) {
                mem.setAccessible(true);
            }
            mem.set(object, value);
        } finally {
            mem.setAccessible(isAccessible);
        }
        return true;
    }

    /**
     * Only NoSuchMethodException maps to false; parameter types must match the declaration
     * exactly, so a subtype argument class does not count.
     */
    public static boolean hasMethod(Object object, String methodName, Class<?>... parameterTypes) {
        try {
            object.getClass().getDeclaredMethod(methodName, parameterTypes);
            return true;
        } catch (NoSuchMethodException exp) {
            return false;
        }
    }

    public static Object getFieldQuietly(Object object, final String fieldName) {
        // These checks run outside the try, so anything they throw is not caught and logged by the
        // catch below but reaches the caller.
        Preconditions2.checkNotNull(object);
        Preconditions2.checkNotEmpty(fieldName);
        try {
            return getField(object, fieldName);
        } catch (Exception exp) {
            Logger2.logException(TAG, exp);
            return null;
        }
    }

    public static Object invokeMethodQuietly(Object object, final String methodName, final Class<?>[] parameterTypes,
                                             final Object[] args) {
        Preconditions2.checkNotNull(object);
        Preconditions2.checkNotEmpty(methodName);
        try {
            return invokeMethod(object, methodName, parameterTypes, args);
        } catch (Exception exp) {
            Logger2.logException(TAG, exp);
            return null;
        }
    }

    public static boolean setFieldQuietly(Object object, final String fieldName,
                                          final Object value) {
        Preconditions2.checkNotNull(object);
        Preconditions2.checkNotEmpty(fieldName);
        try {
            return setField(object, fieldName, value);
        } catch (Exception exp) {
            Logger2.logException(TAG, exp);
            return false;
        }
    }

}
