/*
 * Chooses between the sign-in screen and the signed-in app using one auth view model held in
 * composition, then switches among four screens with a bottom bar. The view model sits in a
 * mutable state, so replacing it recomposes the content and moves the state collection onto the
 * new instance. The selected tab is a saved index that must agree with both the order of
 * destinations and the branches in AppScreens.
 */
package com.example.slurp_v0

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.slurp_v0.di.AppContainer
import com.example.slurp_v0.ui.auth.SignInScreen
import com.example.slurp_v0.ui.business.BusinessInfoScreen
import com.example.slurp_v0.ui.business.BusinessInfoViewModel
import com.example.slurp_v0.ui.explore.ExploreDataViewModel
import com.example.slurp_v0.ui.explore.ExploreScreen
import com.example.slurp_v0.ui.profile.ProfileScreen
import com.example.slurp_v0.ui.submit.SubmitRatingScreen

/**
 * Shows the sign-in screen while nobody is signed in, then the app's screens behind a bottom
 * navigation. Logging out makes a fresh sign-in view model, which brings the sign-in screen back.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = SlurpApplication.getInstance().container
        setContent {
            MaterialTheme {
                // remember keeps one view model across recompositions. A new one takes its
                // signed-in flag from whoever is signed in when it is built.
                var authViewModel by remember { mutableStateOf(container.provideAuthViewModel()) }
                val authState by authViewModel.state.collectAsState()
                if (authState.isSignedIn) {
                    // The callback only swaps the view model. The sign-in screen comes back only
                    // if the user is already signed out when the new one is built.
                    AppScreens(container, onLogout = { authViewModel = container.provideAuthViewModel() })
                } else {
                    SignInScreen(authViewModel)
                }
            }
        }
    }
}

/**
 * Each pair's index is the value of selected that the when below maps to a screen, so adding or
 * moving an entry means changing both.
 */
private val destinations = listOf(
    "Explore" to Icons.Default.Search,
    "Submit" to Icons.Default.AddCircle,
    "Profile" to Icons.Default.Person,
    "Business" to Icons.Default.Business
)

@Composable
private fun AppScreens(container: AppContainer, onLogout: () -> Unit) {
    // rememberSaveable keeps the tab across configuration changes. It starts at 0, which is
    // Explore.
    var selected by rememberSaveable { mutableIntStateOf(0) }

    Scaffold(
        bottomBar = {
            NavigationBar {
                destinations.forEachIndexed { index, (label, icon) ->
                    NavigationBarItem(
                        selected = selected == index,
                        onClick = { selected = index },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(label) }
                    )
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // Each screen's view model is made when the screen is shown, and so loads afresh.
            when (selected) {
                0 -> ExploreScreen(remember { ExploreDataViewModel(container.ratingRepository) })
                1 -> SubmitRatingScreen()
                // The profile screen gets the onLogout from the activity, so the swap of the auth
                // view model starts there.
                2 -> ProfileScreen(onLogout = onLogout, viewModel = remember { container.provideProfileViewModel() })
                else -> BusinessInfoScreen(remember { BusinessInfoViewModel(container.ratingRepository, container.authRepository) })
            }
        }
    }
}
