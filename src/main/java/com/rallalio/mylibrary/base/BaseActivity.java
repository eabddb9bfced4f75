package com.rallalio.mylibrary.base;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Activity whose content is the view binding named by its type argument. The binding's static
 * inflate(LayoutInflater) is found by reflection, its root becomes the content view, then
 * initData runs.
 */
public abstract class BaseActivity<VB extends ViewBinding> extends AppCompatActivity {

    protected VB binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = inflateBinding(getClass(), getLayoutInflater());
        setContentView(binding.getRoot());
        initData();
    }

    protected abstract void initData();

    /**
     * Walks up from the concrete class to the first generic superclass whose type argument is a
     * ViewBinding, and calls that binding's inflate(LayoutInflater).
     */
    @SuppressWarnings("unchecked")
    static <VB extends ViewBinding> VB inflateBinding(Class<?> clazz, LayoutInflater inflater, Object... parentArgs) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) continue;
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                if (arg instanceof Class && ViewBinding.class.isAssignableFrom((Class<?>) arg)) {
                    try {
                        Class<?> bindingClass = (Class<?>) arg;
                        if (parentArgs.length == 0) {
                            return (VB) bindingClass.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                        }
                        return (VB) bindingClass.getMethod("inflate", LayoutInflater.class,
                                android.view.ViewGroup.class, boolean.class).invoke(null, inflater, parentArgs[0], false);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot inflate " + arg, e);
                    }
                }
            }
        }
        throw new IllegalStateException(clazz + " names no ViewBinding type");
    }
}
