// Stand-in for the club's game server (not rebuilt here): a MockWebServer on 127.0.0.1 that answers
// the app's API from stubs/server/games.json and serves the files under stubs/server/files.
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

public class GameServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    /** The paths asked for, with their query, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The server's address, ending in '/'. */
    public final String base;

    public GameServer() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + server.getPort() + "/";
        String json = new String(Files.readAllBytes(new File("stubs/server/games.json").toPath()), StandardCharsets.UTF_8);
        data = new JsonParser().parse(json.replace("\"/img/", "\"" + base + "img/")).getAsJsonObject();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request.getPath());
        HttpUrl url = request.getRequestUrl();
        JsonObject plays = data.getAsJsonObject("plays");
        JsonObject answer = new JsonObject();
        JsonObject resultdata = new JsonObject();
        switch (url.encodedPath()) {
            case "/":
                answer.addProperty("host", request.getHeader("Host"));
                answer.addProperty("agent", request.getHeader("User-Agent"));
                return json(answer);
            case "/request_play_game_list":
                resultdata.add("game_list", data.get("games"));
                break;
            case "/get_reward_history":
                JsonArray messages = new JsonArray();
                for (JsonElement message : data.getAsJsonArray("messages")) {
                    if (messages.size() < Integer.parseInt(url.queryParameter("count"))) {
                        messages.add(message);
                    }
                }
                resultdata.add("message", messages);
                break;
            case "/get_bonus_history_list":
                JsonArray history = new JsonArray();
                for (JsonElement id : data.getAsJsonArray("history")) {
                    history.add(plays.get(id.getAsString()));
                }
                answer.add("resultdata", history);
                return json(answer);
            case "/request_bonus":
                JsonObject play = plays.getAsJsonObject(url.queryParameter("player_game_id"));
                if (play == null) {
                    return new MockResponse().setResponseCode(404);
                }
                resultdata = play;
                break;
            default:
                File file = new File("stubs/server/files", url.encodedPath());
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
        }
        answer.addProperty("success", true);
        answer.add("resultdata", resultdata);
        return json(answer);
    }

    private static MockResponse json(JsonObject answer) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString());
    }
}
