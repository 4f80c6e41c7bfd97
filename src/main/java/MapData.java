/** The loaded map tile data under its other name: one static holder with {@link MapRegion}. */
class MapData extends MapRegion {
}
