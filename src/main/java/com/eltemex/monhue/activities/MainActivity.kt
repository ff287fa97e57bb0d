/*
 * Minimal activity whose only code sets its content to activity_main.
 */
package com.eltemex.monhue.activities

import androidx.appcompat.app.AppCompatActivity
import com.eltemex.monhue.R

class MainActivity : AppCompatActivity(R.layout.activity_main)
