/*
 * Draws the sign-in form from the view model's state and sends every edit and button press back to
 * it, so the screen holds no state of its own.
 */
package com.example.slurp_v0.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun SignInScreen(viewModel: AuthViewModel) {
    // Recomposes on every state change, including each keystroke, because the fields take their
    // values from this state.
    val state by viewModel.state.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Slurp", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = state.email,
            onValueChange = viewModel::onEmailChange,
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth()
        )
        // The field is masked, but its value still lives in the view model's state as plain text.
        OutlinedTextField(
            value = state.password,
            onValueChange = viewModel::onPasswordChange,
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth()
        )
        // Stays shown until the next attempt, which clears the error when it sets the loading
        // flag.
        state.error?.let {
            Text(text = it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        // The spinner and the disabled buttons follow the same loading flag, so no second request
        // starts from here while one runs.
        if (state.isLoading) {
            CircularProgressIndicator()
        }
        Button(onClick = viewModel::signIn, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
            Text("Sign in")
        }
        // Creates an account from the same email and password fields. On success the user is
        // signed in and the activity switches screens.
        OutlinedButton(onClick = viewModel::createAccount, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
            Text("Create account")
        }
    }
}
