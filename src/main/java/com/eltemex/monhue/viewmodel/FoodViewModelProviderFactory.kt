/*
 * Supplies ViewModelProvider with FoodViewModel instances, each built from the stored Application
 * and FoodRepository.
 */
package com.eltemex.monhue.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FoodViewModelProviderFactory(
    private val app: Application,
    private val foodRepository: FoodRepository
) : ViewModelProvider.Factory {

    fun getApp() : Application {
        return app
    }

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Ignores modelClass and casts the new FoodViewModel to T.
        return FoodViewModel(app, foodRepository) as T
    }
}
