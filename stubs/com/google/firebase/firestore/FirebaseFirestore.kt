// Stand-in for Cloud Firestore (com.google.firebase.firestore), which no registry here serves:
// documents kept in memory as field maps, per collection path, for the life of the process.
// Objects are stored by their fields and read back through their no-argument constructor, as
// Firestore does; queries answer equality filters.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Modifier
import java.util.UUID

class FirebaseFirestore private constructor() {
    internal val collections = mutableMapOf<String, MutableMap<String, Map<String, Any?>>>()

    fun collection(path: String) = CollectionReference(this, path)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>>
) {
    fun whereEqualTo(field: String, value: Any?) = Query(firestore, path, filters + (field to value))

    /**
     * Matches come back in insertion order, and values are compared by plain equality, so an Int
     * never equals a Double; Firestore orders results by document ID and compares numbers by
     * value.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(
        QuerySnapshot(
            firestore.collections[path].orEmpty()
                .filter { (_, fields) -> filters.all { (field, value) -> fields[field] == value } }
                .map { (id, fields) -> DocumentSnapshot(DocumentReference(firestore, "$path/$id"), fields) }
        )
    )
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path, emptyList()) {

    fun document(id: String) = DocumentReference(firestore, "$path/$id")

    fun add(data: Any): Task<DocumentReference> {
        val document = document(UUID.randomUUID().toString())
        document.set(data)
        return Tasks.forResult(document)
    }
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    private val id = path.substringAfterLast('/')
    private val documents get() = firestore.collections.getOrPut(path.substringBeforeLast('/')) { linkedMapOf() }

    fun collection(name: String) = CollectionReference(firestore, "$path/$name")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(this, documents[id]))

    fun set(data: Any): Task<Void> {
        // Reads declared fields directly and stores nested objects as the same instances, whereas
        // Firestore uses public getters and fields and stores nested objects as maps.
        @Suppress("UNCHECKED_CAST")
        documents[id] = data as? Map<String, Any?> ?: data.javaClass.declaredFields
            .filterNot { Modifier.isStatic(it.modifiers) }
            .associate { it.isAccessible = true; it.name to it.get(data) }
        return Tasks.forResult(null)
    }

    fun update(data: Map<String, Any?>): Task<Void> {
        val fields = documents[id]
            ?: return Tasks.forException(IllegalStateException("NOT_FOUND: No document to update: $path"))
        documents[id] = fields + data
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        documents.remove(id)
        return Tasks.forResult(null)
    }
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, private val fields: Map<String, Any?>?) {
    fun <T> toObject(type: Class<T>): T? = fields?.let {
        type.getDeclaredConstructor().newInstance().also { target ->
            type.declaredFields.filter { it.name in fields }.forEach { it.isAccessible = true; it.set(target, fields[it.name]) }
        }
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun <T> toObjects(type: Class<T>): List<T> = documents.mapNotNull { it.toObject(type) }
}
