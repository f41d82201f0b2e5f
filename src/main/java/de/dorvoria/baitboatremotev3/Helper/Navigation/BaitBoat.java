package de.dorvoria.baitboatremotev3.Helper.Navigation;

/**
 * Plane model of the boat: Position and targets are vectors from the route start, X east and Y
 * north. Position must be set before Drive or CalculateNewHeading.
 */
public class BaitBoat {
    public Vector2 HeadingVect;
    public Vector2 Position;

    public double AngleWeight = 4;

    public double DistToTrack = 0;

    public void Drive(Vector2 target){
        HeadingVect = CalculateNewHeading(target);

        Vector2 GpsOffsetVect = new Vector2(0.8,  0);

        Position = Position.add(HeadingVect.add(GpsOffsetVect));
    }

    public Vector2 CalculateNewHeading(Vector2 target){

        // this angle will determine if BB has to track to the target first or can vector straight
        double tmpBrng = Position.DirectionTo(target);
        double tmpDist = Position.GetLength();

        //Distance to track:
        DistToTrack = Math.sin(Vector2.ToRadians(tmpBrng)) * tmpDist;

        // DistToTrack is the boat's sideways distance from the line start to target. DirectionTo
        // is unsigned, so it is never negative.
        if(DistToTrack < 1)
            return target.Normalize(); //Target was on track


        double tmpDist2 = Math.cos(Vector2.ToRadians(tmpBrng)) * tmpDist;

        Vector2 trackPointVect = target.Normalize().multiply(tmpDist2);


        Vector2 targetVect = target.subtract(Position); //Relative Target vector
        Vector2 trackVect = trackPointVect.subtract(Position); //Relative Tracking Point to the Vessel

        //Absolute compass Bearing
        double trackVectBrng = trackVect.GetBearing();
        double relTrackBrng = targetVect.GetBearing();

        // Unsigned angle scaled by 1/AngleWeight (4 keeps a quarter of it); the side checks below
        // give it its sign.
        double brngDiff = 1/AngleWeight * targetVect.DirectionTo(trackVect);

        //correct Sides
        if(target.GetBearing() >= 90 && target.GetBearing() <= 270){
            if(trackVect.X > 0){
                brngDiff *= -1;
            }
        }
        else{
            if(trackVect.X < 0){
                brngDiff *= -1;
            }
        }

        // Turns a compass bearing into a math angle, e.g. bearing 90 gives angle 0 and vector
        // (1,0).
        double newAngle = Vector2.ToRadians(90 - (relTrackBrng + brngDiff));

        Vector2 newVector = new Vector2(Math.cos(newAngle), Math.sin(newAngle));
        newVector = newVector.Normalize();

        return newVector.Normalize();
    }
}
