// Stand-in for an obfuscated helper of outside code that can't be had.
package i.z

import java.io.File

object h_2 {
    /** The files of a folder listing; none when the listing is null (the folder can't be read). */
    fun h(listing: Array<File>?): List<File> = listing?.filter { it.isFile }.orEmpty()
}
