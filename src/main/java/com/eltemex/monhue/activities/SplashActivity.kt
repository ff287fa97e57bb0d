/*
 * Shows the splash screen and, on first run, fills the local food database from a bundled JSON
 * resource before opening MainActivity. A SessionManager flag records whether that copy has
 * finished. If the flag is set, the loading container is hidden and MainActivity starts after a
 * two-second delay posted on the main-thread handler. Otherwise the raw JSON is read, passed
 * through decode and parsed by Gson into Food objects for FoodViewModel, whose completion LiveData
 * sets the flag and moves on. initViewModel must run before either branch uses foodViewModel.
 */
package com.eltemex.monhue.activities

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.eltemex.monhue.R
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.models.Food
import com.eltemex.monhue.utils.JsonUtil
import com.eltemex.monhue.utils.SessionManager
import com.eltemex.monhue.utils.decode
import com.eltemex.monhue.viewmodel.FoodRepository
import com.eltemex.monhue.viewmodel.FoodViewModel
import com.eltemex.monhue.viewmodel.FoodViewModelProviderFactory

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {
    //view model
    private lateinit var foodViewModel: FoodViewModel

    private var sessionManager: SessionManager? = null
    /**
     * Handler on the main looper, so the delayed launch runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)
        initViewModel()
        if (sessionManager?.isCopyData!!) {
            findViewById<RelativeLayout>(R.id.containerLoading)?.visibility = View.GONE
            handler.postDelayed({
                startMainScreen()
            }, 2000)
        } else {
            findViewById<RelativeLayout>(R.id.containerLoading)?.visibility = View.VISIBLE
            val mapData =
                JsonUtil.readJsonFromRaw(this, R.raw.monhue).decode()
            val foodListData =
                Gson().fromJson(mapData, Array<Food>::class.java).toList()

            foodViewModel.copyDataToDatabase(foodListData)
            // The flag is set only after the view model reports true, so a copy that never
            // completes leaves it false and the next launch copies again.
            foodViewModel.getGetCompleteCopy().observe(this) {
                if (it == true) {
                    sessionManager?.isCopyData = true
                    startMainScreen()
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending delayed launch, so a destroyed splash does not start MainActivity or
        // call finish later.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Builds the repository over a new FoodDatabase and lets the factory create the view model.
     * ViewModelProvider hands back the same instance for this activity across configuration
     * changes.
     */
    private fun initViewModel() {
        val database = FoodDatabase(this)
        val repository = FoodRepository(database)
        val viewModelProviderFactory =
            FoodViewModelProviderFactory(applicationContext as Application, repository)
        foodViewModel = ViewModelProvider(
            this,
            viewModelProviderFactory
        )[FoodViewModel::class.java]
    }

    private fun startMainScreen() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish()
    }
}
