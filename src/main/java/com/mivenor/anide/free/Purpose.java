/*
 * Enumerates three file-operation kinds: creating a directory, creating a file, and renaming.
 */
package com.mivenor.anide.free;

enum Purpose {
	CREATE_DIRECTORY, CREATE_FILE, RENAME
}
