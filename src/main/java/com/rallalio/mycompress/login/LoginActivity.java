/*
 * Activity shown through ActivityLoginBinding; its initData hook does nothing, so its behaviour
 * comes from BaseActivity and the layout.
 */
package com.rallalio.mycompress.login;

import androidx.navigation.NavController;

import com.rallalio.mycompress.databinding.ActivityLoginBinding;
import com.rallalio.mylibrary.base.BaseActivity;

public class LoginActivity extends BaseActivity<ActivityLoginBinding> {

    private NavController navController;


    @Override
    protected void initData() {
    }

}
