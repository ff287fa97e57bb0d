package com.eltemex.monhue.models

/**
 * One recipe of the bundled data, as Gson reads it from res/raw/monhue.
 */
class Food(
    val name: String?,
    val intro: String?,
    val material: String?,
    val photo: String?,
    val step: String?
)
