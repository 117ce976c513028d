/*
 * Binds the fragment_main layout: bind wraps an inflated root and caches its EditText with id
 * text, which is null if the layout lacks that id.
 */
package com.bravinia.antiplagiat.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import com.bravinia.antiplagiat.R;

// привязка layout fragment_main, как её генерирует компилятор data binding
public class FragmentMainBinding extends ViewDataBinding {
    public final EditText text;

    private FragmentMainBinding(View root) {
        super(root);
        text = root.findViewById(R.id.text);
    }

    public static FragmentMainBinding bind(View view) {
        return new FragmentMainBinding(view);
    }
}
