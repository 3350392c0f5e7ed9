// Stand-in for the external route planner, run as `java Hga.java run job ./`. It draws a straight
// line from the mission's start to its end point and does not plan around the map's areas.
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class Hga {

    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args[2]);
        int waypoints = Integer.parseInt(Files.readAllLines(folder.resolve(args[1])).get(270).trim());
        List<String> mission = Files.readAllLines(folder.resolve("mission.sgl"));
        String[] start = mission.get(1).split(",");
        String[] end = mission.get(3).split(",");
        double x0 = Double.parseDouble(start[0]), y0 = Double.parseDouble(start[1]);
        double x1 = Double.parseDouble(end[0]), y1 = Double.parseDouble(end[1]);
        System.out.println("------------------------ [ states ] ------------------------");
        for (int i = 0; i <= waypoints; i++) {
            double t = i * 1. / waypoints;
            System.out.println((x0 + (x1 - x0) * t) + " " + (y0 + (y1 - y0) * t));
        }
        System.out.println("------------------------ [ controls ] ------------------------");
    }
}
