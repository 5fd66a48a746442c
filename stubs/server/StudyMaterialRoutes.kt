// Stand-in server's study material (see StubServer; seed key "studyMaterial" with "folders",
// "attachments", "tags", "links"): folders free (batchId 0) or per batch, nested by parentId, with
// tags; files in folders; a batch's external link. A folder's page is searched by name, filtered by
// tag ids, sorted (createdAt newest first, name/title A-Z) and paged (offset/limit, folders then
// files). Tutors write: folders created, edited, deleted (with what they hold), files uploaded
// (empty content is refused), saved, renamed and deleted, the link set and removed.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.atomic.AtomicInteger

class StudyMaterialRoutes(seed: JsonObject, private val users: List<JsonObject>) {

    private val store = seed.getAsJsonObject("studyMaterial") ?: JsonObject()
    private fun rows(key: String) = store.getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty().toMutableList()
    private val folders = rows("folders")
    private val attachments = rows("attachments")
    private val tags = rows("tags")
    private val links = rows("links")
    private val uploads = HashMap<String, String>()
    private val nextId = AtomicInteger(1000)
    private val clock = AtomicInteger(1000)

    fun route(method: String, path: String, query: Map<String, String>, body: JsonObject, user: JsonObject): JsonObject? {
        if (!path.startsWith("v2/study/")) return null
        val parts = path.removePrefix("v2/study/").split("/")
        val id = parts.getOrNull(1)?.toIntOrNull()
        if (method != "GET") tutor(user)
        return when ("$method ${parts[0]}${if (id != null) "/{id}" else ""}") {
            "GET folders" -> data(page(query))
            "POST folders" -> data(saveFolder(body, user))
            "DELETE folders/{id}" -> data(deleteFolder(id!!))
            "POST upload" -> data(upload(body))
            "POST attachments" -> data(saveAttachments(body, user))
            "PUT attachments/{id}" -> data(rename(id!!, body))
            "DELETE attachments/{id}" -> data(JsonObject().also { if (!attachments.removeIf { it.int("id") == id }) throw StubServer.HttpError(404, "No such file") })
            "GET tags" -> data(JsonObject().apply { add("list", JsonArray().also { a -> tags.filter { it.int("batchId") == (query["batchId"]?.toIntOrNull() ?: 0) }.forEach { a.add(it) } }) })
            "POST link" -> data(setLink(body, user))
            "DELETE link/{id}" -> data(JsonObject().also { links.removeIf { it.int("batchId") == id } })
            else -> null
        }
    }

    private fun tutor(user: JsonObject) {
        if (user.int("type") != 3) throw StubServer.HttpError(403, "Only tutors can change study material")
    }

    private fun batchOf(value: Int?) = if (value == null || value < 0) 0 else value

    private fun page(query: Map<String, String>): JsonObject {
        val batchId = batchOf(query["batchId"]?.toIntOrNull())
        val folderId = query["folderId"]?.toIntOrNull() ?: 0
        val search = query["search"]?.takeIf { it.isNotBlank() }?.lowercase()
        val tagIds = query["tagIds"]?.split(",")?.mapNotNull { it.trim().toIntOrNull() }.orEmpty()
        val offset = query["offset"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: 20
        val byName = query["sortBy"] == "name" || query["sortBy"] == "title"
        fun List<JsonObject>.sorted(key: String) = if (byName) sortedBy { it.text(key).orEmpty().lowercase() } else sortedByDescending { it.int("createdAt") }
        val inFolder = folders.filter { it.int("batchId") == batchId && it.int("parentId") == folderId }
            .filter { search == null || it.text("name").orEmpty().lowercase().contains(search) }
            .filter { f -> tagIds.isEmpty() || f.getAsJsonArray("tags")?.any { it.asJsonObject.int("id") in tagIds } == true }
            .sorted("name")
        val files = attachments.filter { it.int("batchId") == batchId && it.int("folderId") == folderId }
            .filter { search == null || it.text("fileName").orEmpty().lowercase().contains(search) }
            .filter { tagIds.isEmpty() }
            .sorted("fileName")
        val both = inFolder + files
        val shown = both.drop(offset).take(limit)
        return JsonObject().apply {
            add("folders", JsonArray().also { a -> shown.filter { it in inFolder }.forEach { a.add(it) } })
            add("attachments", JsonArray().also { a -> shown.filter { it in files }.forEach { a.add(it) } })
            addProperty("foldersCount", inFolder.size)
            addProperty("attachmentsCount", files.size)
            addProperty("hasMore", offset + limit < both.size)
            links.find { it.int("batchId") == batchId && batchId > 0 && folderId == 0 }?.let { add("studyMaterialUrl", it) }
        }
    }

    private fun saveFolder(body: JsonObject, user: JsonObject): JsonObject {
        val name = body.text("name")?.trim().orEmpty()
        if (name.isEmpty()) throw StubServer.HttpError(400, "Please enter the folder's name")
        val tagIds = body.getAsJsonArray("tagIds")?.map { it.asInt }.orEmpty()
        val folderId = body.get("id")?.asInt ?: 0
        val folder = if (folderId > 0) folders.find { it.int("id") == folderId } ?: throw StubServer.HttpError(404, "No such folder")
        else JsonObject().apply {
            addProperty("id", nextId.incrementAndGet())
            addProperty("batchId", batchOf(body.get("batchId")?.asInt))
            addProperty("parentId", body.get("parentId")?.asInt?.coerceAtLeast(0) ?: 0)
            addProperty("createdByName", user.text("name"))
            addProperty("createdAt", clock.incrementAndGet())
            folders.add(this)
        }
        folder.addProperty("name", name)
        folder.add("tags", JsonArray().also { a -> tags.filter { it.int("id") in tagIds }.forEach { a.add(JsonObject().apply { addProperty("id", it.int("id")); addProperty("name", it.text("name")) }) } })
        return folder
    }

    private fun deleteFolder(id: Int): JsonObject {
        val folder = folders.find { it.int("id") == id } ?: throw StubServer.HttpError(404, "No such folder")
        folders.filter { it.int("parentId") == id }.forEach { deleteFolder(it.int("id")) }
        attachments.removeIf { it.int("folderId") == id && it.int("batchId") == folder.int("batchId") }
        folders.remove(folder)
        return JsonObject()
    }

    private fun upload(body: JsonObject): JsonObject {
        val name = body.text("fileName").orEmpty()
        if (body.text("content").isNullOrEmpty()) throw StubServer.HttpError(400, "The file $name could not be read")
        val url = "files/study/${nextId.incrementAndGet()}/$name"
        uploads[url] = name
        return JsonObject().apply { addProperty("url", url) }
    }

    private fun saveAttachments(body: JsonObject, user: JsonObject): JsonObject {
        val saved = JsonArray()
        body.getAsJsonArray("attachments")?.map { it.asJsonObject }?.forEach { a ->
            if (a.text("url") !in uploads) throw StubServer.HttpError(400, "File not uploaded: ${a.text("fileName")}")
            saved.add(JsonObject().apply {
                addProperty("id", nextId.incrementAndGet())
                addProperty("batchId", batchOf(body.get("batchId")?.asInt))
                addProperty("folderId", body.get("folderId")?.asInt ?: 0)
                addProperty("fileName", a.text("fileName"))
                addProperty("url", a.text("url"))
                addProperty("createdAt", clock.incrementAndGet())
                addProperty("createdByName", user.text("name"))
                attachments.add(this)
            })
        }
        return JsonObject().apply { add("attachments", saved) }
    }

    private fun rename(id: Int, body: JsonObject): JsonObject {
        val name = body.text("fileName")?.trim().orEmpty()
        if (name.isEmpty() || name.startsWith(".")) throw StubServer.HttpError(400, "Please enter a name")
        val file = attachments.find { it.int("id") == id } ?: throw StubServer.HttpError(404, "No such file")
        file.addProperty("fileName", name)
        return JsonObject().apply { addProperty("fileName", name); addProperty("message", "Renamed to $name") }
    }

    private fun setLink(body: JsonObject, user: JsonObject): JsonObject {
        val url = body.text("url")?.trim().orEmpty()
        if (!url.startsWith("http://") && !url.startsWith("https://")) throw StubServer.HttpError(400, "Please enter a valid link")
        val batchId = body.get("batchId")?.asInt ?: 0
        val link = links.find { it.int("batchId") == batchId } ?: JsonObject().also { links.add(it) }
        link.addProperty("batchId", batchId)
        link.addProperty("batchStudyMaterialUrl", url)
        link.addProperty("name", body.text("name") ?: "Study material")
        link.addProperty("createdByName", user.text("name"))
        return link
    }

    private fun JsonObject.int(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun data(value: JsonObject) = JsonObject().apply { add("data", value) }
}
