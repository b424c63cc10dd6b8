/*
 * Hosts a NavHostFragment built from nav_graph as the whole content view, made primary so it
 * handles back presses.
 */
package com.cyvalia.thirtyfivefiltr.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.cyvalia.thirtyfivefiltr.R

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the host itself; adding another here
        // would stack a second.
        if (savedInstanceState == null) {
            val navHost = NavHostFragment.create(R.xml.nav_graph)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, navHost)
                .setPrimaryNavigationFragment(navHost).commit()
        }
    }
}
