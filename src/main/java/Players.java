/** The player statics under their other name: one class with {@link Player}. */
class Players extends Player {
}
