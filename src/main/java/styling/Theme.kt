/*
 * Declares Theme, an empty class with no members.
 */
package styling

class Theme
