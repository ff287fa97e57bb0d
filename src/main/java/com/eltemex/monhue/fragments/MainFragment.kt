/*
 * Hosts the bottom navigation bar and binds it to the nav controller of the nested host fragment.
 * Tapping an item navigates to its destination, and navigation changes update the selected item.
 */
package com.eltemex.monhue.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.eltemex.monhue.R

class MainFragment: Fragment(R.layout.fragment_main) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navView: BottomNavigationView = view.findViewById(R.id.nav_view)
        val navController = Navigation.findNavController(requireActivity(), R.id.fragment_main_nav_host_fragment)
        NavigationUI.setupWithNavController(navView, navController)
    }
}
