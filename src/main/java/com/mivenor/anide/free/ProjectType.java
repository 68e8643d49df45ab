/*
 * Names the kinds of project the program handles, as four enum constants.
 */
package com.mivenor.anide.free;

enum ProjectType {
	MODPE, CORE_ENGINE, TEXTURE, BEHAVIOR
}
