package com.eltemex.monhue

import android.os.Looper
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.models.FoodModel
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Room's LiveData and the view model's coroutines run on real threads: idles the main looper
 * until the condition holds, for at most the given time.
 */
fun waitFor(millis: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!condition()) {
        assertTrue("condition not met in $millis ms", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/**
 * FoodDatabase keeps one instance for the process, while Robolectric gives each test a new
 * application: closes and forgets it so that each test starts with an empty database.
 */
fun resetDatabase() {
    val field = FoodDatabase::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as FoodDatabase?)?.close()
    field.set(null, null)
}

/**
 * The food table, read through Room's LiveData once it satisfies the condition.
 */
fun storedFoods(until: (List<FoodModel>) -> Boolean): List<FoodModel> {
    val live = FoodDatabase(RuntimeEnvironment.getApplication()).getFoodDao().getAllFoods()
    live.observeForever {}
    waitFor { live.value?.let(until) == true }
    return live.value!!
}
