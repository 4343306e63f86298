package com.obmefen.pingfree.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obmefen.pingfree.R
import com.obmefen.pingfree.ui.fragment.HIYSetFragment

/** The user centre: it hosts the "my" page. */
class HIYUserCenterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        // After a recreation the fragment manager has restored the page already.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.user_center_container, HIYSetFragment())
                .commit()
        }
    }
}
