// Stand-in for an obfuscated helper of outside code that can't be had.
package i.z

import java.io.File

object h_2 {
    fun h(listing: Array<File>?): List<File> = listing?.filter { it.isFile }.orEmpty()
}
