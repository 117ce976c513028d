/*
 * Hosts the app's single screen: inflates activity_main and puts a MainFragment into
 * fragment_container.
 */
package com.bravinia.antiplagiat;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // fragment_container_rek - место для рекламы, MainFragment скрывает его для подписчиков
        if (savedInstanceState == null) {
            // Runs only on a fresh start, because after a restore the fragment manager brings back
            // the saved fragment and adding again would stack a second copy.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, MainFragment.newInstance())
                    .commit();
        }
    }
}
