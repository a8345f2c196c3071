/*
 * Holds one map point's coordinates, name, img and popis, filled from the server's objects reply.
 */
package objects.miti.olgo.miti;

public class MapObject {
    double lat;
    double lon;
    String img;
    String name;
    String popis;

    public MapObject(double lat, double lon, String name, String img, String popis){
        this.lat = lat;
        this.lon = lon;
        this.name = name;
        this.img = img;
        this.popis = popis;
    }
}
