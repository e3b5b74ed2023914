/*
 * Wraps Firebase email-and-password authentication, turning its tasks into suspending calls that
 * return the signed-in user or throw the task's failure. The current user is null whenever nobody
 * is signed in.
 */
package com.example.slurp_v0.data

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.tasks.await

class AuthRepository {
    private val auth = FirebaseAuth.getInstance()

    fun getCurrentUser(): FirebaseUser? = auth.currentUser

    suspend fun signIn(email: String, password: String): FirebaseUser? =
        auth.signInWithEmailAndPassword(email, password).await().user

    suspend fun createAccount(email: String, password: String): FirebaseUser? =
        auth.createUserWithEmailAndPassword(email, password).await().user

    fun signOut() {
        auth.signOut()
    }
}
