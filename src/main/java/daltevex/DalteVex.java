/*
 * Plans a route between two geographic points around no-go polygons by handing the work to an
 * external planner. main parses twenty positional arguments, or built-in defaults, loads one map
 * from a JSON array and rewrites the planner's job file. navigate then writes map.sgl and
 * mission.sgl in scaled Cartesian coordinates relative to the map's home point, runs the command
 * in that folder, and turns the states it prints back into geographic points. The static map_scale
 * must be set before config, writeMap, writeMission or navigate run, since each of them divides or
 * multiplies by it. The route is printed to the console and written to the output file.
 */
package daltevex;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DalteVex {

    /**
     * Divisor shared by every conversion between geographic and planner coordinates; main sets it
     * once from args[15] and the helper methods read it without it being passed in.
     */
    private static double map_scale;

    public static void main(String[] args) throws IOException, InterruptedException, ExecutionException {

        //set locale to English
        Locale.setDefault(Locale.ENGLISH);

        //defaults
        if (args == null || args.length == 0) {
            // Used only when no arguments are given; the positions follow the parse order below,
            // so a real argument list also needs all twenty entries or parsing throws
            // ArrayIndexOutOfBoundsException.
            args = new String[]{
                "-47.932546",//from.longitude,
                "-22.002237",//from.latitude,
                "15",//from.altura,
                "-47.932608",//to.longitude,
                "-22.002674",//to.latitude,
                "13",//to.altura,
                "0",//map_id,
                "20",//waypoints,
                "10",//fly_time,
                "5",//run_time,
                "10",//max_speed,
                "10",//max_aceleration,
                "0.01",//delta,
                "1.",//position_uncertainty,
                "true",//plot,
                "10",//map_scale,
                "C:/Users/example-user/Dropbox/nDevelop/Papers/pasta-map/mapa.json",//path_map
                "C:/Users/example-user/Dropbox/nDevelop/Papers/pasta-executavel",//path_exec
                "C:/Users/example-user/Dropbox/nDevelop/Papers/pasta-saida/route.txt", //path_out
                "java -jar hga.jar run job ./"//cmd
            };
        }

        //parse args
        GeoPoint from = new GeoPoint(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
        GeoPoint to = new GeoPoint(Double.parseDouble(args[3]), Double.parseDouble(args[4]), Double.parseDouble(args[5]));
        int map_id = Integer.parseInt(args[6]);
        int waypoints = Integer.parseInt(args[7]);
        double fly_time = Double.parseDouble(args[8]);
        double run_time = Double.parseDouble(args[9]);
        double max_speed = Double.parseDouble(args[10]);
        double max_aceleration = Double.parseDouble(args[11]);
        double delta = Double.parseDouble(args[12]);
        double position_uncertainty = Double.parseDouble(args[13]);
        boolean plot = Boolean.parseBoolean(args[14]);
        // Assigned to the static field rather than a local, because writeMap, writeMission and
        // navigate's reader thread read it directly.
        map_scale = Double.parseDouble(args[15]);

        String path_map = args[16];
        String path_exec = args[17];
        String path_out = args[18];
        String cmd = args[19];

        //show parameters
        System.out.println("from        = " + from);
        System.out.println("to          = " + to);
        System.out.println("map_id      = " + map_id);
        System.out.println("waypoints   = " + waypoints);
        System.out.println("fly_time    = " + fly_time);
        System.out.println("run_time    = " + run_time);
        System.out.println("max_speed   = " + max_speed);
        System.out.println("max_acc     = " + max_aceleration);
        System.out.println("delta       = " + delta);
        System.out.println("gps_error   = " + position_uncertainty);
        System.out.println("plot        = " + plot);
        System.out.println("map_scale   = " + map_scale);
        System.out.println("cmd         = " + cmd);
        System.out.println("path_map    = " + path_map);
        System.out.println("path_exec   = " + path_exec);
        System.out.println("path_out    = " + path_out);

        //find map
        JsonObject obj = findMap(path_map, map_id);

        //set home
        GeoPoint home = getGeoPoint(obj.getAsJsonArray("geo_home"));

        //load the non-navigable areas
        LinkedList<Area> areas = new LinkedList<>();
        // Each element must be an object with id, name and geo_points keys, as parsed by Area.
        JsonArray array = obj.getAsJsonArray("areas_nao_navegaveis");
        for (int j = 0; j < array.size(); j++) {
            areas.addLast(new Area(array.get(j).getAsJsonObject()));
        }

        //config the job with advanced parameters
        config(path_exec, waypoints, fly_time, run_time, max_speed, max_aceleration, delta, position_uncertainty, plot);

        //calculate the route
        LinkedList<GeoPoint> route = navigate(path_exec, cmd, home, areas, from, to, waypoints);

        //save the route
        save(route, System.out);
        // The route is written twice in the same format, first to the console and then to
        // path_out, which PrintStream creates or truncates.
        PrintStream out = new PrintStream(path_out);
        save(route, out);
        out.close();

        // navigate starts two single-thread executors that are never shut down, and their threads
        // are non-daemon, so this explicit exit is what ends the JVM.
        System.exit(0);
    }

    /**
     * Writes a header row, then one row per point: longitude and latitude with nine decimals and
     * altitude with three, each right-aligned in 14 columns.
     */
    private static void save(LinkedList<GeoPoint> route, PrintStream out) {
        out.printf("%14s %14s %14s\n", "lng", "lat", "alt");
        for (GeoPoint r : route) {
            out.printf("%14.9f %14.9f %14.3f\n", r.longitude, r.latitude, r.altura);
        }
    }

    /**
     * Copies path_exec/job-ref to path_exec/job line by line, counting from 1, and swaps the
     * content of the listed lines for parameter values; each case prints exactly one line, so job
     * keeps the same line count as job-ref.
     */
    private static void config(String path_exec, int waypoints, double fly_time, double run_time, double max_speed, double max_aceleration, double delta, double position_uncertainty, boolean plot) throws FileNotFoundException {
        Scanner in = new Scanner(new File(path_exec + "/job-ref"));
        PrintStream out = new PrintStream(path_exec + "/job");
        //copy the reference job, replacing the parameter values at fixed line numbers
        int line = 1;
        while (in.hasNextLine()) {
            String original = in.nextLine();
            switch (line) {
                case 207:
                    out.println(run_time);
                    break;
                case 271:
                    out.println(waypoints);
                    break;
                case 315:
                    // The three adjacent cases all write the plot flag as 1 or 0 rather than true
                    // or false.
                    out.println(plot ? 1 : 0);
                    break;
                case 316:
                    out.println(plot ? 1 : 0);
                    break;
                case 317:
                    out.println(plot ? 1 : 0);
                    break;
                case 350:
                    // Divided by map_scale so it matches the scaled map coordinates; with the
                    // defaults, 1. / 10 gives 0.1.
                    out.println(position_uncertainty / map_scale);
                    break;
                case 426:
                    out.println(waypoints);
                    break;
                case 427:
                    out.println(fly_time);
                    break;
                case 428:
                    // Speed and acceleration are scaled the same way (10 / 10 gives 1.0 with the
                    // defaults), while fly_time and run_time are written unchanged.
                    out.println(max_speed / map_scale);
                    break;
                case 429:
                    out.println(max_aceleration / map_scale);
                    break;
                default:
                    out.println(original);
            }
            line++;
        }
        in.close();
        out.close();
    }

    /**
     * Writes the no-go polygons as planner input: a count, then for each area a label line, a line
     * of all x values and a line of all y values, each value followed by a comma. An area with an
     * empty geo_points list makes reduce return an empty Optional, and get then throws
     * NoSuchElementException.
     */
    private static void writeMap(String path_exec, GeoPoint home, LinkedList<Area> areas) throws FileNotFoundException {
        PrintStream out = new PrintStream(path_exec + "/map.sgl");
        out.println("<number of polygons>");
        out.println(areas.size());
        for (Area a : areas) {
            out.println("<id = " + a.id + ", name = " + a.name + ">");
            out.println(a.geo_points.stream()
                    .map((g) -> Transform.toCartesian(g, home, map_scale))
                    .map((c) -> c.x + ",")
                    .reduce(String::concat).get());
            out.println(a.geo_points.stream()
                    .map((g) -> Transform.toCartesian(g, home, map_scale))
                    .map((c) -> c.y + ",")
                    .reduce(String::concat).get());
        }
        out.println();
        out.println("<TrueName>");
        out.println("map.sgl");
        out.println();
        out.close();
    }

    /**
     * Writes the start and end positions converted relative to home; the start state carries zero
     * velocity components.
     */
    private static void writeMission(String path_exec, GeoPoint home, GeoPoint from, GeoPoint to) throws FileNotFoundException {
        CartesianPoint start = Transform.toCartesian(from, home, map_scale);
        CartesianPoint end = Transform.toCartesian(to, home, map_scale);
        PrintStream out = new PrintStream(path_exec + "/mission.sgl");
        out.println("----------- start state (px py vx vy) -----------");
        out.println(start.x + "," + start.y + ",0,0");
        out.println("--------------- end point (px py)---------------");
        out.println(end.x + "," + end.y + ",0,0");
        out.println();
        out.println("<TrueName>");
        out.println("mission.sgl");
        out.println();
        out.close();
    }

    /**
     * The planner reads map.sgl and mission.sgl from its working folder, so both files are written
     * before exec starts it with path_exec as the working directory.
     */
    private static LinkedList<GeoPoint> navigate(String path_exec, String cmd, GeoPoint home, LinkedList<Area> areas, GeoPoint from, GeoPoint to, int waypoints) throws FileNotFoundException, IOException, InterruptedException, ExecutionException {

        writeMap(path_exec, home, areas);

        writeMission(path_exec, home, from, to);

        System.out.println("cmd=[" + cmd + "]");
        Process process = Runtime.getRuntime().exec(cmd, null, new File(path_exec));
        LinkedList<GeoPoint> route = new LinkedList<>();

        //print to stderr
        Executors.newSingleThreadExecutor().execute(() -> {
            // stderr is drained on its own thread so the child process cannot stall on a full
            // error pipe while stdout is being read.
            Scanner sc = new Scanner(process.getErrorStream());
            while (sc.hasNextLine()) {
                System.err.println(sc.nextLine());
            }
        });

        //print to stdout and collect the route from the states section
        Future<?> reading = Executors.newSingleThreadExecutor().submit(() -> {
            // Only lines between the states marker and the controls marker are parsed, and each
            // must begin with two numbers, read as x and y; the marker lines are echoed but not
            // parsed.
            Scanner sc = new Scanner(process.getInputStream());
            boolean collect = false;
            String line;
            while (sc.hasNextLine()) {
                line = sc.nextLine();
                System.out.println(line);
                if (line.equals("------------------------ [ states ] ------------------------")) {
                    collect = true;
                } else if (line.equals("------------------------ [ controls ] ------------------------")) {
                    collect = false;
                } else if (collect) {
                    // Altitude is interpolated linearly by index because the planner outputs only
                    // x and y: with 20 waypoints, the sixth state (size 5) gives lambda 0.25, and
                    // the default heights give 15*0.75 + 13*0.25 = 14.5.
                    double lambda = (route.size()) * 1. / waypoints;
                    double altura = from.altura * (1 - lambda) + to.altura * lambda;
                    Scanner sc2 = new Scanner(line);
                    route.addLast(Transform.toGeoPoint(new CartesianPoint(sc2.nextDouble(), sc2.nextDouble(), altura), home, map_scale));
                    sc2.close();
                }
            }
        });

        // waitFor covers only process exit; the stdout thread may still be parsing buffered lines,
        // so the route is not complete at this point.
        process.waitFor();

        // The route is filled by the stdout thread: wait until it has read the whole output.
        reading.get();

        return route;
    }

    private static class Area {

        private final String id;
        private final String name;
        private final LinkedList<GeoPoint> geo_points;

        /**
         * Reads id and name as strings and geo_points as an array of three-number arrays; a
         * missing key leads to a NullPointerException.
         */
        public Area(JsonObject obj) {
            this.id = obj.get("id").getAsString();
            this.name = obj.get("name").getAsString();
            this.geo_points = DalteVex.getGeoPoints(obj.getAsJsonArray("geo_points"));
        }

        @Override
        public String toString() {
            // The reduce identity opens the list with a line break and indent, so an empty
            // geo_points list still prints an empty bracket pair.
            return "Area{"
                    + "\n\t id=" + id
                    + ",\n\t name=" + name
                    + ",\n\t geo_points=["
                    + geo_points.stream().map(p -> p.toString() + ",\n\t\t").reduce("\n\t\t", String::concat)
                    + "]"
                    + "\n}";
        }
    }

    private static LinkedList<GeoPoint> getGeoPoints(JsonArray array) {
        LinkedList<GeoPoint> list = new LinkedList<>();
        for (int i = 0; i < array.size(); i++) {
            list.addLast(getGeoPoint(array.get(i).getAsJsonArray()));
        }
        return list;
    }

    /**
     * Expects [longitude, latitude, altura], the same order main passes to the GeoPoint
     * constructor; extra elements are ignored, and fewer than three throw
     * IndexOutOfBoundsException.
     */
    private static GeoPoint getGeoPoint(JsonArray array) {
        return new GeoPoint(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }

    /**
     * Parses the whole file as one JSON array and returns the first object whose id, read as a
     * long, equals map_id; later duplicates are never reached, and no match throws
     * IllegalArgumentException.
     */
    private static JsonObject findMap(String file, int map_id) throws IOException {
        JsonReader r = new JsonReader(new FileReader(file));
        Gson gson = new Gson();
        JsonObject obj;
        JsonArray jarray = gson.fromJson(r, JsonArray.class);
        r.close();
        for (int i = 0; i < jarray.size(); i++) {
            obj = jarray.get(i).getAsJsonObject();
            if (obj.get("id").getAsLong() == map_id) {
                return obj;
            }
        }
        throw new IllegalArgumentException("no map with id " + map_id + " in " + file);
    }
}
