/** The scene caches under their other name: one holder with {@link SpriteBuffer}. */
class SceneCache extends SpriteBuffer {
}
