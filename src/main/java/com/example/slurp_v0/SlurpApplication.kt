/*
 * Builds the app-wide container once, in onCreate, and exposes the running instance through a
 * static getter so code without a context can reach it.
 */
package com.example.slurp_v0

import android.app.Application
import com.example.slurp_v0.di.AppContainer

/**
 * The running application holds the one AppContainer, created in onCreate.
 */
class SlurpApplication : Application() {
    lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()
        instance = this
        container = AppContainer(applicationContext)
    }

    companion object {
        /**
         * Reading it before onCreate has run throws, as any unset lateinit does.
         */
        private lateinit var instance: SlurpApplication

        fun getInstance(): SlurpApplication = instance
    }
}
