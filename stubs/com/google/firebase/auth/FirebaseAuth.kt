// Stand-in for Firebase Authentication (com.google.firebase.auth), which no registry here serves:
// e-mail accounts kept in memory for the life of the process, with the failures that Firebase
// gives for an empty field, an unknown e-mail, a wrong password and an e-mail already taken.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    private val accounts = mutableMapOf<String, Pair<FirebaseUser, String>>()

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        require(email.isNotEmpty() && password.isNotEmpty()) { "Given String is empty or null" }
        val (user, knownPassword) = accounts[email] ?: return Tasks.forException(
            FirebaseAuthInvalidUserException(
                "ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted."
            )
        )
        if (password != knownPassword) return Tasks.forException(
            FirebaseAuthInvalidCredentialsException(
                "ERROR_WRONG_PASSWORD",
                "The password is invalid or the user does not have a password."
            )
        )
        currentUser = user
        // The task is already complete when it is returned, whereas Firebase completes it later,
        // off the calling thread.
        return Tasks.forResult(AuthResult(user))
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        // Any non-empty e-mail and password is accepted here, whereas Firebase also rejects badly
        // formatted e-mails and passwords shorter than six characters.
        require(email.isNotEmpty() && password.isNotEmpty()) { "Given String is empty or null" }
        if (email in accounts) return Tasks.forException(
            FirebaseAuthUserCollisionException(
                "ERROR_EMAIL_ALREADY_IN_USE",
                "The email address is already in use by another account."
            )
        )
        val user = FirebaseUser(UUID.randomUUID().toString(), email)
        accounts[email] = user to password
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser(val uid: String, val email: String?)

class AuthResult(val user: FirebaseUser?)

open class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)

class FirebaseAuthInvalidUserException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

class FirebaseAuthUserCollisionException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)
