/*
 * Holds one alarm's id, creation text, latitude, longitude, name, image string and description,
 * all set once by the constructor.
 */
package objects.miti.olgo.miti;

public class AlarmObject{
	int id;
	double lat,lon;
	String created,name,image,description;


	public AlarmObject(int identify,String creat,double latitude,double longitude,String n,String im,String desc){
		id=identify;
		created=creat;
		lat=latitude;
		lon=longitude;
		name=n;
		image=im;
		description=desc;
	}

}
