/** The sound settings under their other name: one static holder with {@link Config}. */
class SoundSystem extends Config {
}
