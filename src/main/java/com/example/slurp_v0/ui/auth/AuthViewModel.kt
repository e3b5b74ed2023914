/*
 * Keeps the sign-in form and its progress in one state flow. signIn and createAccount share
 * authenticate, which flags loading, runs the call, and then marks the user signed in or stores
 * the error.
 */
package com.example.slurp_v0.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.slurp_v0.data.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class AuthState(
    val email: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val isSignedIn: Boolean = false
)

class AuthViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {
    /**
     * Starts signed in when Firebase already has a user, so a restored session skips the sign-in
     * screen.
     */
    private val _state = MutableStateFlow(AuthState(isSignedIn = authRepository.getCurrentUser() != null))
    val state: StateFlow<AuthState> = _state.asStateFlow()

    fun onEmailChange(email: String) {
        _state.update { it.copy(email = email) }
    }

    fun onPasswordChange(password: String) {
        _state.update { it.copy(password = password) }
    }

    fun signIn() {
        authenticate { authRepository.signIn(it.email.trim(), it.password) }
    }

    fun createAccount() {
        authenticate { authRepository.createAccount(it.email.trim(), it.password) }
    }

    private fun authenticate(action: suspend (AuthState) -> Unit) {
        viewModelScope.launch {
            try {
                _state.update { it.copy(isLoading = true, error = null) }
                // Receives the state as it is after the loading flag is set. The callers trim the
                // email, but the password is passed as typed.
                action(_state.value)
                // Signed-in comes from the current user after the call, not from the user the call
                // returned.
                _state.update { it.copy(isLoading = false, isSignedIn = authRepository.getCurrentUser() != null) }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.message ?: "Authentication failed") }
            }
        }
    }
}
