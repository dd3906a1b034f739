/*
 * Sets up a fullscreen screen with a toolbar whose button opens a side drawer on a side chosen by
 * the isAr locale check. On first creation only, it adds the home and menu fragments to their
 * containers. When launched with extras, it reads notification_type and notification_id and swaps
 * the home fragment for a news-detail or visa-status fragment that gets the id in its arguments.
 */
package net.brivaria.myuaevisa

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the same value as flags and mask turns FLAG_FULLSCREEN on and leaves every other
        // window flag unchanged.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = null
        findViewById<View>(R.id.drawer_button).setOnClickListener {
            val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)

            // Gravity.RIGHT and Gravity.LEFT are absolute sides, so the side is picked only by
            // isAr and not by the layout direction.
            if (isAr) {
                drawerLayout.openDrawer(Gravity.RIGHT)
            } else {
                drawerLayout.openDrawer(Gravity.LEFT)
            }
            // The scrim colour is set again on every click, so the content behind an open drawer
            // is never dimmed.
            drawerLayout.setScrimColor(Color.TRANSPARENT)

        }
        // After a recreation the fragment manager restores the screens that were shown
        if (savedInstanceState != null) return
        // Load the default fragment (Home) when the activity is created
        val defaultFragment = HomeFragment()
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, defaultFragment)
            .commit()

        val fragment = MenuFragment()
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_menu, fragment)
            .commit()
        // This runs only when savedInstanceState is null. If notification_type is null or neither
        // value, the home fragment stays.
        if (intent.extras != null) {
            val notificationId: String? = intent.extras!!.getString("notification_id")
            val notificationType = intent.extras!!.getString("notification_type")
            Log.d("DEBUGAPI", notificationId.toString())
            if (notificationType == "normal") {
                val newsDetailsFragment = NewsDetailsFragment()
                val bundle = Bundle()
                bundle.putString("notification_id", notificationId)
                newsDetailsFragment.arguments = bundle
                // This replace is queued after the earlier add, so it removes the HomeFragment
                // already in fragment_container.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, newsDetailsFragment)
                    .commit()
            } else if (notificationType == "update_status") {
                val visaStatusFragment = VisaStatusFragment()
                val bundle = Bundle()
                bundle.putString("notification_id", notificationId)
                visaStatusFragment.arguments = bundle
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, visaStatusFragment)
                    .commit()
            }
        }
    }

    /**
     * This is recomputed on each access. It is true when the current locale's display name
     * contains either of the two substrings.
     */
    val isAr: Boolean
        get() = resources.configuration.locale.displayName.contains("Arabic") || resources.configuration.locale.displayName.contains(
            "\u0627\u0644\u0639\u0631\u0628\u064a\u0629"
        )
}
