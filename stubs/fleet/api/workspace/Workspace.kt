// Stand-in for the host editor's workspace API.
package fleet.api.workspace

import fleet.api.FileAddress

class DocumentLocation(val address: FileAddress)
