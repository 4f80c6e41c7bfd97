/** The client's statics under the name the interface code uses; GameApplet holds them. */
final class Client extends GameApplet {
}
