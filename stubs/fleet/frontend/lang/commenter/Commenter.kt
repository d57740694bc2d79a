// Stand-in for the host editor's commenting support.
package fleet.frontend.lang.commenter

/** A token type that commenting treats as white space. */
interface WhitespaceLikeTokenType

class Commenter(val linePrefix: String?, val blockPrefix: String?, val blockSuffix: String?)
