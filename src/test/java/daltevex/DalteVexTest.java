/*
 * End-to-end tests that start daltevex.DalteVex in a separate JVM with a fixed mission, a two-area
 * map and a planner command, then read the route file it writes. run sets up the temporary folder,
 * fails with the captured console output on a non-zero exit, and returns the route lines.
 */
package daltevex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DalteVexTest {

    private static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    private static final String PLANNER = JAVA + " " + Path.of("stubs/hga/Hga.java").toAbsolutePath() + " run job ./";

    @Test
    void plansRouteThroughPlannerAndSavesIt(@TempDir Path dir) throws Exception {
        List<String> route = run(dir, PLANNER);
        // Hga prints waypoints+1 states, so a count of 4 gives 5 rows after this header, 6 lines
        // in all.
        assertEquals(List.of("lng", "lat", "alt"), List.of(route.get(0).trim().split("\\s+")));
        assertEquals(6, route.size());
        // Altitude falls linearly from the start's 15 to the end's 13 in four steps of 0.5.
        double[] altitudes = {15, 14.5, 14, 13.5, 13};
        for (int i = 0; i < 5; i++) {
            assertEquals(altitudes[i], Double.parseDouble(route.get(i + 1).trim().split("\\s+")[2]), 1e-9);
        }
        String[] first = route.get(1).trim().split("\\s+");
        String[] last = route.get(5).trim().split("\\s+");
        assertEquals(-47.932546, Double.parseDouble(first[0]), 1e-5);
        assertEquals(-22.002237, Double.parseDouble(first[1]), 1e-5);
        assertEquals(-47.932608, Double.parseDouble(last[0]), 1e-5);
        assertEquals(-22.002674, Double.parseDouble(last[1]), 1e-5);

        List<String> job = Files.readAllLines(dir.resolve("job"));
        assertEquals("4", job.get(270));
        assertEquals("4", job.get(425));
        assertEquals("1.0", job.get(427));
        assertEquals(List.of("1", "1", "1"), job.subList(314, 317));
        assertEquals("2", Files.readAllLines(dir.resolve("map.sgl")).get(1));
    }

    @Test
    void takesEveryStateOfALongRoute(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("long.sh"), "echo '------------------------ [ states ] ------------------------'\n"
                + "yes '0 0' | head -n 30000\n");
        // The script prints the states header and then 30000 "0 0" lines, so 30001 route lines
        // means every state is kept, plus the route header.
        assertEquals(30001, run(dir, "sh long.sh").size());
    }

    private static List<String> run(Path dir, String cmd) throws Exception {
        Files.copy(Path.of("stubs/hga/job-ref"), dir.resolve("job-ref"));
        Files.writeString(dir.resolve("mapa.json"), "[{\"id\": 0, \"geo_home\": [-47.9325, -22.0022, 0],"
                + " \"areas_nao_navegaveis\": ["
                + "{\"id\": \"1\", \"name\": \"a\", \"geo_points\": [[-47.9326, -22.0024, 0], [-47.9325, -22.0024, 0], [-47.9325, -22.0025, 0]]},"
                + "{\"id\": \"2\", \"name\": \"b\", \"geo_points\": [[-47.9327, -22.0026, 0], [-47.9326, -22.0026, 0], [-47.9326, -22.0027, 0]]}]}]");
        Process p = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"), "daltevex.DalteVex",
                "-47.932546", "-22.002237", "15", "-47.932608", "-22.002674", "13", "0", "4", "10", "5", "10", "10",
                "0.01", "1.", "true", "10", dir.resolve("mapa.json").toString(), dir.toString(),
                dir.resolve("route.txt").toString(), cmd)
                .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        // Merged stdout and stderr land in out.txt, and the lambda reads that file only when the
        // assertion fails.
        assertEquals(0, p.waitFor(), () -> read(dir.resolve("out.txt")));
        return Files.readAllLines(dir.resolve("route.txt"));
    }

    /**
     * Returns the exception text instead of throwing, so the failure message can still be built.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }
}
