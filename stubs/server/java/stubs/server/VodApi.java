/*
 * Stand-in for the VOD API of the older screens (api_url, port 8081): the app token step, the login page and
 * login, highlights, live and scheduled events, the open channel, categories, media, people, facets, search,
 * favourites, progress, profile, devices, playback and info pages, answered from stubs/server/data/vod. Favourites,
 * progress, profile and devices are kept in memory while it runs. Every answer is HTTP 200 with JSON (errors
 * in-band: success/sucesso false); PUT and DELETE arrive as POST with X-HTTP-Method-Override.
 * -Dstubs.vod.aovivo=false (read on each request) takes the live event off the air.
 * Also the Twitter OAuth 1.0a steps that TwitterFragment and VodWebViewClient take (/twitter/oauth/request_token,
 * /twitter/oauth/authorize, /twitter/oauth/access_token); a profile links only an access pair that it handed out.
 */
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class VodApi extends Dispatcher {

    // The paths that the strings in res/values/strings_padrao_api.xml compose: api_url + app_name_slug + ...
    private static final String SLUG = "/combate";
    private static final String AUTH = "/vod/auth";
    private static final String API = "/vod/api";
    private static final long DIA = 24L * 3600 * 1000;
    private static final String[] IMAGENS = {"imagem", "imagem_alta", "imagem_baixa", "thumb_baixa", "frame", "frame_alta", "frame_baixa"};
    /** Facet groups of the search: request parameter, label, and where the value sits in the metadados. */
    private static final String[][] FACETAS = {{"evento", "Eventos"}, {"categoria", "Categorias de peso"}, {"programa", "Programas"}};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, JsonObject> midias = new LinkedHashMap<>();
    private final Map<String, Set<String>> pessoasDaMidia = new HashMap<>();
    private final Map<String, JsonObject> categorias = new LinkedHashMap<>();
    private final Map<String, JsonObject> pessoas = new LinkedHashMap<>();
    private final List<JsonObject> eventos = new ArrayList<>();
    private final List<JsonObject> destaques = new ArrayList<>();
    private final JsonArray clientes;
    private final Map<Long, Conta> contas = new LinkedHashMap<>();
    private final JsonObject sinal;
    private final JsonObject info;
    /** Tokens handed out by the token step: token → user. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> imagens = new HashMap<>();
    /** Twitter request tokens handed out: token → callback URL. */
    private final Map<String, String> twitterTokens = new HashMap<>();
    /** Twitter access pairs handed out: token → secret. */
    private final Map<String, String> twitterAcessos = new HashMap<>();

    /** An account of the login service with its state: profile, favourites, progress, devices. */
    private static final class Conta {
        JsonObject dados;
        final LinkedHashSet<String> favoritos = new LinkedHashSet<>();
        final Map<String, JsonObject> progresso = new LinkedHashMap<>();
        final List<JsonObject> dispositivos = new ArrayList<>();
    }

    public VodApi() {
        for (JsonElement e : ler("eventos.json").getAsJsonArray()) {
            JsonObject ev = e.getAsJsonObject();
            ev.addProperty("data", LocalDate.now().plusDays(ev.get("em_dias").getAsInt()).toString());
            eventos.add(ev);
        }
        for (JsonElement e : ler("pessoas.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            String key = p.get("key").getAsString();
            p.addProperty("slug", key);
            p.addProperty("foto", "$BASE/img/pessoa-" + key + ".png");
            pessoas.put(key, p);
        }
        for (JsonElement e : ler("midias.json").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            midias.put(m.get("id").getAsString(), normaliza(m));
        }
        for (JsonElement e : ler("categorias.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            categorias.put(c.get("key").getAsString(), c);
        }
        long id = 1;
        for (JsonObject c : categorias.values()) {
            String key = c.get("key").getAsString();
            JsonArray filhos = new JsonArray();
            for (JsonObject f : categorias.values()) {
                if (key.equals(str(f, "pai_key"))) {
                    filhos.add(str(f, "titulo"));
                }
            }
            c.addProperty("id", id++);
            c.addProperty("slug", key);
            c.addProperty("filhos", filhos.size());
            c.add("temas_filhos", filhos);
            c.addProperty("midias", filtra(null, key, null, null).size());
            c.addProperty("imagem", "$BASE/img/categoria-" + key + ".png");
            c.addProperty("titulo_original", str(c, "titulo"));
            c.addProperty("titulo_portugues", str(c, "titulo"));
        }
        for (JsonObject p : pessoas.values()) {
            int n = 0;
            for (Set<String> s : pessoasDaMidia.values()) {
                n += s.contains(p.get("key").getAsString()) ? 1 : 0;
            }
            p.addProperty("midias", n);
        }
        for (JsonElement e : ler("destaques.json").getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject();
            String img = "$BASE/img/destaque-" + d.get("numero").getAsLong() + ".png";
            d.addProperty("imagem", img);
            d.addProperty("imagem_mobile", img);
            d.addProperty("imagem_blur", img);
            d.add("midia", midias.get(d.get("midia").getAsString()));
            destaques.add(d);
        }
        JsonObject dadosContas = ler("contas.json").getAsJsonObject();
        clientes = dadosContas.getAsJsonArray("clientes");
        long agora = System.currentTimeMillis();
        for (JsonElement e : dadosContas.getAsJsonArray("usuarios")) {
            Conta conta = new Conta();
            conta.dados = e.getAsJsonObject();
            for (JsonElement f : conta.dados.getAsJsonArray("favoritos")) {
                conta.favoritos.add(f.getAsString());
            }
            for (JsonElement p : conta.dados.getAsJsonArray("progresso")) {
                JsonObject po = p.getAsJsonObject();
                guardaProgresso(conta, po.get("midia_id").getAsString(), po.get("resultado").getAsDouble(),
                        agora + po.get("dias").getAsLong() * DIA);
            }
            for (JsonElement d : conta.dados.getAsJsonArray("dispositivos")) {
                JsonObject dp = d.getAsJsonObject();
                conta.dispositivos.add(dispositivo(str(dp, "nome"), str(dp, "uuid"), agora + dp.get("cadastro_dias").getAsLong() * DIA));
            }
            contas.put(conta.dados.get("usuario_id").getAsLong(), conta);
        }
        sinal = ler("sinal.json").getAsJsonObject();
        info = ler("info.json").getAsJsonObject();
    }

    private static JsonElement ler(String nome) {
        return new JsonParser().parse(StubServers.data("vod/" + nome));
    }

    /** Fills what the screens read and the data leaves implicit: ids, slug, images, validity, event, fighters. */
    private JsonObject normaliza(JsonObject m) {
        String id = m.get("id").getAsString();
        m.addProperty("id_midia", id);
        m.addProperty("slug", slug(str(m, "titulo")));
        m.addProperty("url", "$BASE/midias/" + id + "/" + str(m, "slug"));
        padrao(m, "label", str(m, "natureza"));
        for (String img : IMAGENS) {
            padrao(m, img, "$BASE/img/midia-" + id + ".png");
        }
        if (!m.has("vigente")) {
            m.addProperty("vigente", true);
            m.addProperty("vigencia_atual_inicio", "2020-01-01T12:00:00");
            m.addProperty("vigencia_atual_fim", "2030-12-31T11:59:59");
        }
        m.addProperty("canal", "Combate");
        if (!m.has("metadados")) {
            m.add("metadados", new JsonObject());
        }
        JsonObject md = m.getAsJsonObject("metadados");
        Set<String> gente = new LinkedHashSet<>();
        JsonObject ev = eventoDa(id);
        JsonObject evento = new JsonObject();
        JsonObject org = new JsonObject();
        String orgNome = ev == null ? "Combate" : str(ev, "organizacao");
        org.addProperty("titulo", orgNome);
        org.addProperty("titulo_original", orgNome);
        org.addProperty("semantica_uri", slug(orgNome));
        org.addProperty("tem_aovivo", ev != null && ev.has("no_ar"));
        md.add("organizacao", org);
        if (ev != null) {
            evento.addProperty("titulo", str(ev, "nome"));
            evento.addProperty("data", str(ev, "data"));
            md.addProperty("data", str(ev, "data"));
        } else {
            evento.addProperty("titulo", str(md, "programa").isEmpty() ? str(m, "titulo") : str(md, "programa"));
            evento.addProperty("data", "");
        }
        md.add("evento", evento);
        padrao(md, "programa", "");
        if (!md.has("programa_completo")) {
            JsonObject pc = new JsonObject();
            pc.addProperty("titulo", str(md, "programa"));
            pc.addProperty("titulo_secundario", "");
            md.add("programa_completo", pc);
        }
        if (md.has("lutadores")) {
            JsonArray lutadores = new JsonArray();
            int lado = 1;
            for (JsonElement k : md.getAsJsonArray("lutadores")) {
                JsonObject p = pessoas.get(k.getAsString());
                String nome = str(p, "nome");
                JsonObject l = new JsonObject();
                l.addProperty("nome", nome);
                l.addProperty("sobrenome", nome.substring(nome.lastIndexOf(' ') + 1));
                lutadores.add(l);
                gente.add(k.getAsString());
                JsonArray fotos = new JsonArray();
                fotos.add(foto(lado == 1 ? "esquerda" : "direita", str(p, "foto")));
                fotos.add(foto("cintura", str(p, "foto")));
                m.add("fotos_lutador" + lado++, fotos);
            }
            md.add("lutadores", lutadores);
        }
        if (m.has("pessoas")) {
            for (JsonElement k : m.getAsJsonArray("pessoas")) {
                gente.add(k.getAsString());
            }
        }
        pessoasDaMidia.put(id, gente);
        return m;
    }

    private static JsonObject foto(String categoria, String url) {
        JsonObject f = new JsonObject();
        f.addProperty("categoria", categoria);
        f.addProperty("url_destaque_mobile", url);
        f.addProperty("url_busto", url);
        f.addProperty("url_pirulito", url);
        return f;
    }

    private JsonObject eventoDa(String midiaId) {
        for (JsonObject ev : eventos) {
            for (JsonElement e : ev.getAsJsonArray("midias")) {
                if (e.getAsString().equals(midiaId)) {
                    return ev;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ dispatch

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String alvo = request.getPath();
        int q = alvo.indexOf('?');
        String path = q < 0 ? alvo : alvo.substring(0, q);
        String base = "http://" + request.getHeader("Host");
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(imagem(path)));
        }
        if (path.startsWith("/videos/")) {
            return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl")
                    .setBody("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n");
        }
        if (path.startsWith("/info/") && path.endsWith(".html")) {
            JsonObject pagina = info.getAsJsonObject("paginas").getAsJsonObject(path.substring(6, path.length() - 5));
            return pagina == null ? null : html(str(pagina, "titulo"), "<p>" + str(pagina, "texto") + "</p>");
        }
        Map<String, String> p = new HashMap<>();
        campos(q < 0 ? "" : alvo.substring(q + 1), "UTF-8", p);
        if (path.startsWith("/twitter/oauth/")) {
            return twitter(path.substring(15), p, request.getHeader("Authorization"));
        }
        if (!path.startsWith(SLUG + "/")) {
            return null;
        }
        path = path.substring(SLUG.length());
        campos(request.getBody().readString(StandardCharsets.ISO_8859_1), "ISO-8859-1", p);
        String metodo = request.getMethod();
        if ("POST".equals(metodo) && request.getHeader("X-HTTP-Method-Override") != null) {
            metodo = request.getHeader("X-HTTP-Method-Override").toUpperCase(Locale.ROOT);
        }
        if (path.equals(AUTH + "/authorize")) {
            return html("Entre com a sua conta", "<form method=\"get\" action=\"token-access-tk/\">"
                    + "<p><label>E-mail <input name=\"usuario\" type=\"email\"></label></p>"
                    + "<p><label>Senha <input name=\"senha\" type=\"password\"></label></p>"
                    + "<p><button type=\"submit\">Entrar</button></p></form>");
        }
        JsonObject resposta;
        if (path.startsWith(AUTH + "/")) {
            resposta = auth(path.substring(AUTH.length()), p);
        } else if (path.startsWith(API + "/")) {
            resposta = !p.containsKey("token") || !tokens.containsKey(p.get("token")) || !tokens.get(p.get("token")).equals(p.get("user"))
                    ? erro("Token inválido ou ausente")
                    : api(path.substring(API.length()), metodo, p, base);
        } else {
            resposta = erro("Recurso não encontrado: " + path);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(resposta).replace("$BASE", base));
    }

    private static void campos(String texto, String charset, Map<String, String> destino) {
        for (String par : texto.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int i = par.indexOf('=');
            destino.put(decode(i < 0 ? par : par.substring(0, i), charset), i < 0 ? "" : decode(par.substring(i + 1), charset));
        }
    }

    private static String decode(String s, String charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Twitter's request token (for a signed request naming its callback), its sign-in page back to the callback with a
     * verifier, then the access pair for a signed request naming the request token and that verifier (made from both).
     */
    private MockResponse twitter(String passo, Map<String, String> p, String authorization) {
        String callback = oauth(authorization, "oauth_callback");
        // The callback is read only from the Authorization header, and only the presence of
        // oauth_signature= is checked. Twitter also verifies the signature against the consumer's
        // keys and rejects a request whose signature does not match.
        if (passo.equals("request_token") && !callback.isEmpty() && authorization.contains("oauth_signature=")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            twitterTokens.put(token, callback);
            // The token secret handed out here is random and never stored, so no later step is
            // signed or checked with it. Twitter uses it in the signature of the access-token
            // request.
            return new MockResponse().setHeader("Content-Type", "application/x-www-form-urlencoded")
                    .setBody("oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "")
                            + "&oauth_callback_confirmed=true");
        }
        String volta = twitterTokens.get(p.getOrDefault("oauth_token", ""));
        if (passo.equals("authorize") && volta != null) {
            String token = p.get("oauth_token");
            // This page signs no one in: it only links back to the callback. Its verifier is just
            // the request token's first 8 characters, whereas Twitter has the user sign in and
            // issues a random verifier. Cancel sends denied=token, as Twitter does when the user
            // refuses.
            return html("Autorizar o Combate a usar sua conta?", "<p><a href=\"" + volta + "?oauth_token=" + token
                    + "&oauth_verifier=" + token.substring(0, 8) + "\">Autorizar</a> <a href=\"" + volta + "?denied=" + token
                    + "\">Cancelar</a></p>");
        }
        String pedido = oauth(authorization, "oauth_token");
        String codigo = oauth(authorization, "oauth_verifier");
        // As at the request-token step, only the presence of a signature is checked; Twitter
        // verifies it. The request token works for one exchange only, because it is removed just
        // below.
        if (passo.equals("access_token") && twitterTokens.containsKey(pedido) && authorization.contains("oauth_signature=")
                && pedido.substring(0, 8).equals(codigo)) {
            twitterTokens.remove(pedido);
            String par = pedido + ":" + codigo;
            String acesso = UUID.nameUUIDFromBytes(("acesso:" + par).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            String segredo = UUID.nameUUIDFromBytes(("segredo:" + par).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            twitterAcessos.put(acesso, segredo);
            // Twitter's access-token reply also carries user_id and screen_name, which this reply
            // leaves out.
            return new MockResponse().setHeader("Content-Type", "application/x-www-form-urlencoded")
                    .setBody("oauth_token=" + acesso + "&oauth_token_secret=" + segredo);
        }
        return new MockResponse().setResponseCode(401).setBody("Invalid or expired token");
    }

    /** A parameter of an OAuth Authorization header, decoded, or "". */
    private static String oauth(String authorization, String nome) {
        Matcher m = Pattern.compile(nome + "=\"([^\"]+)\"").matcher(authorization == null ? "" : authorization);
        return m.find() ? decode(m.group(1), "UTF-8") : "";
    }

    private JsonObject auth(String path, Map<String, String> p) {
        JsonObject r = new JsonObject();
        if (path.equals("/token/new")) {
            for (JsonElement e : clientes) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "username").equals(p.get("username")) && str(c, "password").equals(p.get("password"))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, str(c, "user"));
                    r.addProperty("token", token);
                    r.addProperty("user", str(c, "user"));
                    r.addProperty("success", true);
                    return r;
                }
            }
            return erro("Credenciais da aplicação inválidas");
        }
        if (path.startsWith("/token/") && path.endsWith(".json")) {
            String[] partes = path.substring(7, path.length() - 5).split("/");
            r.addProperty("success", partes.length == 2 && partes[1].equals(tokens.get(partes[0])));
            return r;
        }
        if (path.equals("/token-access-tk/")) {
            for (Conta conta : contas.values()) {
                JsonObject d = conta.dados;
                if (str(d, "login").equalsIgnoreCase(p.get("usuario")) && str(d, "senha").equals(p.get("senha"))) {
                    r.addProperty("success", true);
                    r.add("usuario_id", d.get("usuario_id"));
                    r.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                    r.addProperty("autorizador", str(d, "autorizador"));
                    r.addProperty("username", str(d, "login"));
                    r.addProperty("ueid", str(d, "ueid"));
                    r.addProperty("peid", str(d, "peid"));
                    r.addProperty("operadora", str(d, "operadora"));
                    r.addProperty("operadora_nome", str(d, "operadora_nome"));
                    r.addProperty("expiracao", System.currentTimeMillis() + DIA);
                    return r;
                }
            }
            return erro("E-mail ou senha incorretos");
        }
        return erro("Recurso não encontrado: " + path);
    }

    private JsonObject api(String path, String metodo, Map<String, String> p, String base) {
        switch (path) {
            case "/destaques":
                return resultados(destaques, destaques.size());
            case "/aovivo":
                return aoVivo("aovivo".equals(p.get("tipo")));
            case "/sinal":
                return sinalAgora();
            case "/categorias":
                return categorias(p);
            case "/midias":
                return listaMidias(p);
            case "/midias/relacionadas":
                return relacionadas(p);
            case "/midias/busca":
                return busca(p, base);
            case "/pessoas":
                return listaPessoas(p);
            case "/info":
                return info();
            case "/playback/":
                return playback(p, false);
            case "/playback/validar":
                return playback(p, true);
            default:
                break;
        }
        if (!path.startsWith("/usuarios/") && !path.equals("/controle-parental")) {
            return erro("Recurso não encontrado: " + path);
        }
        Conta conta = conta(p);
        if (conta == null) {
            return erro("Usuário não encontrado");
        }
        switch (path) {
            case "/usuarios/perfil":
                return "PUT".equals(metodo) ? mudaPerfil(conta, p) : perfil(conta);
            case "/usuarios/dispositivos":
                return dispositivos(conta, metodo, p);
            case "/usuarios/midias/progresso":
                return progresso(conta, metodo, p);
            case "/usuarios/midias/favoritos":
                return favoritos(conta, metodo, p);
            case "/controle-parental":
                return str(conta.dados, "pin").equals(p.get("pin")) ? sucesso(true) : erro("PIN incorreto");
            default:
                return erro("Recurso não encontrado: " + path);
        }
    }

    // ------------------------------------------------------------------ catalogue

    private JsonObject aoVivo(boolean aoVivo) {
        boolean noAr = !"false".equals(System.getProperty("stubs.vod.aovivo"));
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject ev : eventos) {
            boolean vivo = noAr && ev.has("no_ar");
            if (aoVivo ? vivo : !vivo && ev.get("em_dias").getAsInt() > 0) {
                JsonObject e = new JsonObject();
                e.addProperty(aoVivo ? "id_midia" : "id", str(ev, "id"));
                e.addProperty("nome", str(ev, "nome"));
                e.addProperty("data", str(ev, "data"));
                e.addProperty("url", "$BASE/eventos/" + slug(str(ev, "nome")));
                JsonArray ms = new JsonArray();
                for (JsonElement id : ev.getAsJsonArray("midias")) {
                    ms.add(midias.get(id.getAsString()));
                }
                e.add("midias", ms);
                lista.add(e);
            }
        }
        lista.sort(Comparator.comparing(e -> str(e, "data")));
        JsonObject r = new JsonObject();
        r.add(aoVivo ? "aovivo" : "agendados", gson.toJsonTree(lista));
        return r;
    }

    private JsonObject sinalAgora() {
        String agora = LocalTime.now().toString().substring(0, 5);
        JsonObject r = new JsonObject();
        for (JsonElement e : sinal.getAsJsonArray("grade")) {
            JsonObject g = e.getAsJsonObject();
            if (agora.compareTo(str(g, "inicio")) >= 0 && agora.compareTo(str(g, "fim")) < 0) {
                r.addProperty("programa", str(g, "programa"));
                r.addProperty("horario", str(g, "inicio") + "-" + str(g, "fim"));
            }
        }
        r.addProperty("id_midia", str(sinal, "id_midia"));
        return r;
    }

    private JsonObject categorias(Map<String, String> p) {
        String pai = p.getOrDefault("pai_key", "");
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject c : categorias.values()) {
            if (pai.equals(str(c, "pai_key")) && (!p.containsKey("natureza") || p.get("natureza").equals(str(c, "natureza")))) {
                lista.add(c);
            }
        }
        return resultados(lista, lista.size());
    }

    /** Whether the category `key` is `raiz` or lies under it. */
    private boolean dentroDe(String key, String raiz) {
        for (String k = key; k != null && !k.isEmpty(); k = str(categorias.get(k), "pai_key")) {
            if (k.equals(raiz)) {
                return true;
            }
            if (!categorias.containsKey(k)) {
                return false;
            }
        }
        return false;
    }

    /** The media matching a category subtree, a person, a natureza and the facet values in `facetas`. */
    private List<JsonObject> filtra(String natureza, String categoria, String pessoa, Map<String, String> facetas) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject m : midias.values()) {
            if ((natureza == null || natureza.equals(str(m, "natureza")))
                    && (categoria == null || dentroDe(str(m, "categoria_key"), categoria))
                    && (pessoa == null || pessoasDaMidia.get(str(m, "id")).contains(pessoa))
                    && (facetas == null || comFacetas(m, facetas))) {
                lista.add(m);
            }
        }
        return lista;
    }

    private boolean comFacetas(JsonObject m, Map<String, String> p) {
        for (String[] f : FACETAS) {
            if (p.containsKey(f[0]) && !slug(faceta(m, f[0])).equals(p.get(f[0]))) {
                return false;
            }
        }
        String query = p.get("query");
        if (query != null) {
            JsonObject md = m.getAsJsonObject("metadados");
            StringBuilder texto = new StringBuilder(str(m, "titulo")).append(' ').append(str(md, "programa")).append(' ')
                    .append(faceta(m, "evento")).append(' ').append(str(md, "categoria")).append(' ').append(str(md, "sinopse"));
            for (String k : pessoasDaMidia.get(str(m, "id"))) {
                texto.append(' ').append(str(pessoas.get(k), "nome"));
            }
            String todo = "-" + slug(texto.toString()) + "-";
            for (String palavra : slug(query).split("-")) {
                if (!palavra.isEmpty() && !todo.contains(palavra)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The media's value for a facet; only event fights have an event. */
    private String faceta(JsonObject m, String faceta) {
        return "evento".equals(faceta) ? str(eventoDa(str(m, "id")), "nome") : str(m.getAsJsonObject("metadados"), faceta);
    }

    private JsonObject listaMidias(Map<String, String> p) {
        List<JsonObject> lista;
        if (p.containsKey("id")) {
            lista = new ArrayList<>();
            if (midias.containsKey(p.get("id"))) {
                lista.add(midias.get(p.get("id")));
            }
        } else {
            lista = filtra(null, p.get("categoria_key"), p.get("pessoa_key"), null);
            String ordem = p.getOrDefault("ordem", "data");
            if ("titulo".equals(ordem)) {
                lista.sort(Comparator.comparing(m -> slug(str(m, "titulo"))));
            } else if ("numero".equals(ordem)) {
                lista.sort(Comparator.comparing((JsonObject m) -> num(m, "temporada")).thenComparing(m -> num(m, "numero")));
            } else {
                lista.sort(Comparator.comparing((JsonObject m) -> str(m.getAsJsonObject("metadados"), "data")).reversed());
            }
        }
        return pagina(lista, p);
    }

    private static int num(JsonObject m, String campo) {
        JsonElement e = m.getAsJsonObject("metadados").get(campo);
        return e == null ? 0 : e.getAsInt();
    }

    private JsonObject relacionadas(Map<String, String> p) {
        JsonObject alvo = midias.get(p.getOrDefault("id", ""));
        List<JsonObject> lista = new ArrayList<>();
        if (alvo != null) {
            Map<JsonObject, Integer> pontos = new HashMap<>();
            for (JsonObject m : midias.values()) {
                int n = str(m, "categoria_key").equals(str(alvo, "categoria_key")) ? 2 : 0;
                for (String k : pessoasDaMidia.get(str(m, "id"))) {
                    n += pessoasDaMidia.get(str(alvo, "id")).contains(k) ? 1 : 0;
                }
                if (m != alvo && n > 0) {
                    pontos.put(m, n);
                    lista.add(m);
                }
            }
            lista.sort(Comparator.comparing((JsonObject m) -> pontos.get(m)).reversed());
        }
        return pagina(lista, p);
    }

    /** Text search and facets: the media matching query, natureza, pai_key and the facet values, with the facets left. */
    private JsonObject busca(Map<String, String> p, String base) {
        List<JsonObject> lista = filtra(p.get("natureza"), p.get("pai_key"), null, p);
        JsonObject r = pagina(lista, p);
        StringBuilder url = new StringBuilder(base).append(SLUG).append(API).append("/midias/busca?token=").append(p.get("token"))
                .append("&user=").append(p.get("user")).append("&formato=json&quantidade=1&pagina=1");
        for (String k : new String[] {"natureza", "pai_key", "query", "evento", "categoria", "programa"}) {
            if (p.containsKey(k)) {
                url.append('&').append(k).append('=').append(encode(p.get(k)));
            }
        }
        JsonArray grupos = new JsonArray();
        for (String[] f : FACETAS) {
            Map<String, Integer> contagem = new LinkedHashMap<>();
            for (JsonObject m : lista) {
                String valor = faceta(m, f[0]);
                if (!valor.isEmpty() && !p.containsKey(f[0])) {
                    contagem.merge(valor, 1, Integer::sum);
                }
            }
            if (contagem.isEmpty()) {
                continue;
            }
            JsonArray itens = new JsonArray();
            for (Map.Entry<String, Integer> e : contagem.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("nome", e.getKey());
                item.addProperty("quantidade", e.getValue());
                item.addProperty("url", url + "&" + f[0] + "=" + slug(e.getKey()));
                itens.add(item);
            }
            JsonObject grupo = new JsonObject();
            grupo.addProperty("nome", f[1]);
            grupo.add("itens", itens);
            grupos.add(grupo);
        }
        JsonObject filtros = new JsonObject();
        filtros.add("itens", grupos);
        r.add("filtros", filtros);
        return r;
    }

    private JsonObject listaPessoas(Map<String, String> p) {
        Set<String> daCategoria = null;
        if (p.containsKey("pai_key")) {
            daCategoria = new LinkedHashSet<>();
            for (JsonObject m : filtra(null, p.get("pai_key"), null, null)) {
                daCategoria.addAll(pessoasDaMidia.get(str(m, "id")));
            }
        }
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject pessoa : pessoas.values()) {
            if ((!p.containsKey("natureza") || p.get("natureza").equals(str(pessoa, "natureza")))
                    && (daCategoria == null || daCategoria.contains(str(pessoa, "key")))) {
                lista.add(pessoa);
            }
        }
        lista.sort(Comparator.comparing(x -> str(x, "slug")));
        return pagina(lista, p);
    }

    private JsonObject info() {
        JsonObject r = new JsonObject();
        r.addProperty("id_midia", str(info, "id_midia"));
        r.addProperty("data", str(info, "data"));
        JsonObject urls = new JsonObject();
        for (String k : info.getAsJsonObject("paginas").keySet()) {
            urls.addProperty(k, "$BASE/info/" + k + ".html");
        }
        r.add("urls", urls);
        return r;
    }

    /** Starts (POST /playback/) or checks (PUT /playback/validar, which also stores the progress) a playback. */
    private JsonObject playback(Map<String, String> p, boolean validar) {
        Conta conta = conta(p);
        JsonObject r = new JsonObject();
        String video;
        if (p.containsKey("midia_id") && !p.containsKey("midia_aovivo_id")) { // a live check names its midia_aovivo_id
            JsonObject m = midias.get(p.get("midia_id"));
            if (m == null) {
                return negado("Vídeo não encontrado");
            }
            if (!m.get("vigente").getAsBoolean()) {
                return negado("Este vídeo não está mais disponível");
            }
            if (m.get("fechado").getAsBoolean() && conta == null) {
                return negado("Conteúdo exclusivo para assinantes. Faça o login.");
            }
            String id = str(m, "id");
            JsonObject guardado = conta == null ? null : conta.progresso.get(id);
            if (validar && conta != null && p.containsKey("progresso")) {
                guardaProgresso(conta, id, Math.max(0, Math.min(100, Double.parseDouble(p.get("progresso")))), System.currentTimeMillis());
            }
            for (String k : new String[] {"titulo", "titulo_original", "imagem", "duracao"}) {
                r.addProperty(k, str(m, k));
            }
            r.addProperty("progresso", guardado == null ? 0 : guardado.get("resultado").getAsDouble());
            video = "$BASE/videos/" + id + ".m3u8";
        } else {
            String aoVivo = p.getOrDefault("midia_aovivo_id", "");
            JsonObject ev = null;
            for (JsonElement e : aoVivo(true).getAsJsonArray("aovivo")) {
                ev = str(e.getAsJsonObject(), "id_midia").equals(aoVivo) ? e.getAsJsonObject() : ev;
            }
            // or a video of the live event, by its Globo Videos id (the live screen's video cards)
            JsonObject gv = null;
            for (JsonObject m : midias.values()) {
                gv = !aoVivo.isEmpty() && str(m, "id_globo_videos").equals(aoVivo) ? m : gv;
            }
            if (ev == null && gv == null && !aoVivo.equals(str(sinal, "id_midia"))) {
                return negado("Transmissão não encontrada");
            }
            if (conta == null) {
                return negado("Conteúdo exclusivo para assinantes. Faça o login.");
            }
            r.addProperty("titulo", ev != null ? str(ev, "nome") : gv != null ? str(gv, "titulo") : "Combate ao vivo");
            video = "$BASE/videos/aovivo-" + aoVivo + ".m3u8";
        }
        if (conta != null) {
            registraDispositivo(conta, p.getOrDefault("duuid", ""));
        }
        r.addProperty("autorizado", true);
        r.addProperty("motivo", "");
        if (!validar) {
            JsonObject hls = new JsonObject();
            hls.addProperty("original", video);
            hls.addProperty("dublado", "");
            JsonObject videos = new JsonObject();
            videos.add("hls", hls);
            r.add("videos", videos);
        }
        return r;
    }

    private static JsonObject negado(String motivo) {
        JsonObject r = new JsonObject();
        r.addProperty("autorizado", false);
        r.addProperty("motivo", motivo);
        return r;
    }

    // ------------------------------------------------------------------ the user's own data

    private Conta conta(Map<String, String> p) {
        try {
            return contas.get(Long.parseLong(p.getOrDefault("usuario_id", "")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject perfil(Conta conta) {
        JsonObject d = conta.dados;
        JsonObject r = new JsonObject();
        r.addProperty("nome", str(d, "nome"));
        r.addProperty("email", str(d, "email"));
        r.addProperty("facebook", str(d, "facebook"));
        r.add("twitter", d.get("twitter"));
        JsonObject autorizador = new JsonObject();
        autorizador.addProperty("nome", str(d, "autorizador"));
        autorizador.addProperty("imagem", str(d, "autorizador_imagem"));
        r.add("autorizador", autorizador);
        return r;
    }

    private JsonObject mudaPerfil(Conta conta, Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (p.getOrDefault("nome", "").trim().isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+")) {
            return erro("Informe o nome e um e-mail válido");
        }
        String twitterKey = p.getOrDefault("twitter_key", "");
        if (!twitterKey.isEmpty() && !p.getOrDefault("twitter_secret", "").equals(twitterAcessos.get(twitterKey))) {
            return erro("Conta do Twitter não autorizada");
        }
        JsonObject d = conta.dados;
        d.addProperty("nome", p.get("nome").trim());
        d.addProperty("email", email);
        d.addProperty("facebook", p.getOrDefault("facebook_key", ""));
        JsonObject twitter = new JsonObject();
        twitter.addProperty("key", p.getOrDefault("twitter_key", ""));
        twitter.addProperty("secret", p.getOrDefault("twitter_secret", ""));
        d.add("twitter", twitter);
        return sucesso(true);
    }

    /** A device that names itself on a playback (duuid) and is not known yet is added, as the PUT adds one, within the limit. */
    private static void registraDispositivo(Conta conta, String uuid) {
        for (JsonObject d : conta.dispositivos) {
            if (str(d, "uuid").equals(uuid)) {
                return;
            }
        }
        if (!uuid.isEmpty() && conta.dispositivos.size() < conta.dados.get("limite_dispositivos").getAsInt()) {
            conta.dispositivos.add(dispositivo("Android", uuid, System.currentTimeMillis()));
        }
    }

    private static JsonObject dispositivo(String nome, String uuid, long cadastro) {
        JsonObject d = new JsonObject();
        d.addProperty("nome", nome);
        d.addProperty("uuid", uuid);
        d.addProperty("cadastro", cadastro);
        return d;
    }

    /** A device as the app reads it: it may be deleted 30 days after it was added. */
    private static JsonObject comoDispositivo(JsonObject d) {
        long exclusao = d.get("cadastro").getAsLong() + 30 * DIA;
        JsonObject r = new JsonObject();
        r.addProperty("nome", str(d, "nome"));
        r.addProperty("uuid", str(d, "uuid"));
        r.addProperty("excluir", System.currentTimeMillis() >= exclusao);
        r.addProperty("data_exclusao", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date(exclusao)));
        return r;
    }

    private JsonObject dispositivos(Conta conta, String metodo, Map<String, String> p) {
        String uuid = p.getOrDefault("uuid", "");
        JsonObject achado = null;
        for (JsonObject d : conta.dispositivos) {
            achado = str(d, "uuid").equals(uuid) ? d : achado;
        }
        switch (metodo) {
            case "GET":
                List<JsonObject> lista = new ArrayList<>();
                for (JsonObject d : conta.dispositivos) {
                    lista.add(comoDispositivo(d));
                }
                return resultados(lista, lista.size());
            case "PUT":
                if (uuid.isEmpty()) {
                    return erro("Dispositivo sem identificação");
                }
                if (achado != null) {
                    achado.addProperty("nome", p.getOrDefault("nome", str(achado, "nome")));
                } else if (conta.dispositivos.size() >= conta.dados.get("limite_dispositivos").getAsInt()) {
                    return erro("Limite de " + conta.dados.get("limite_dispositivos").getAsInt() + " dispositivos atingido");
                } else {
                    conta.dispositivos.add(dispositivo(p.getOrDefault("nome", "Android"), uuid, System.currentTimeMillis()));
                }
                return sucesso(true);
            case "DELETE":
                if (achado == null) {
                    return erro("Dispositivo não encontrado");
                }
                JsonObject visto = comoDispositivo(achado);
                if (!visto.get("excluir").getAsBoolean()) {
                    return erro("Este dispositivo só poderá ser excluído em "
                            + new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date(achado.get("cadastro").getAsLong() + 30 * DIA)));
                }
                conta.dispositivos.remove(achado);
                return sucesso(true);
            default:
                return achado == null ? erro("Dispositivo não encontrado") : comoDispositivo(achado);
        }
    }

    private static void guardaProgresso(Conta conta, String midiaId, double resultado, long quando) {
        JsonObject pr = new JsonObject();
        pr.addProperty("sucesso", true);
        pr.addProperty("resultado", resultado);
        pr.addProperty("data", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(quando)));
        conta.progresso.remove(midiaId);
        conta.progresso.put(midiaId, pr);
    }

    /** A media copy carrying the user's progress. */
    private JsonObject comProgresso(Conta conta, String id) {
        JsonObject m = midias.get(id).deepCopy();
        if (conta.progresso.containsKey(id)) {
            m.add("progress", conta.progresso.get(id));
        }
        return m;
    }

    private JsonObject progresso(Conta conta, String metodo, Map<String, String> p) {
        if ("GET".equals(metodo)) {
            List<JsonObject> lista = new ArrayList<>();
            for (String id : conta.progresso.keySet()) {
                JsonObject pm = new JsonObject();
                pm.add("midia", comProgresso(conta, id));
                pm.add("progresso", conta.progresso.get(id).get("resultado"));
                pm.add("data", conta.progresso.get(id).get("data"));
                lista.add(pm);
            }
            Collections.reverse(lista);
            return resultados(lista, lista.size());
        }
        List<String> ids = ids(p);
        if (ids == null) {
            JsonObject r = erro("Mídia não encontrada");
            r.addProperty("resultado", 0);
            r.addProperty("data", "");
            return r;
        }
        if ("DELETE".equals(metodo)) {
            for (String id : ids) {
                conta.progresso.remove(id);
            }
            return sucesso(true);
        }
        JsonObject pr = conta.progresso.get(ids.get(0));
        if (pr == null) {
            pr = sucesso(true);
            pr.addProperty("resultado", 0);
            pr.addProperty("data", "");
        }
        return pr;
    }

    private JsonObject favoritos(Conta conta, String metodo, Map<String, String> p) {
        if ("GET".equals(metodo)) {
            List<JsonObject> lista = new ArrayList<>();
            for (String id : conta.favoritos) {
                lista.add(0, comProgresso(conta, id));
            }
            return resultados(lista, lista.size());
        }
        List<String> ids = ids(p);
        if (ids == null) {
            return erro("Mídia não encontrada");
        }
        JsonObject r = sucesso(true);
        if ("PUT".equals(metodo)) {
            conta.favoritos.addAll(ids);
        } else if ("DELETE".equals(metodo)) {
            conta.favoritos.removeAll(ids);
        }
        r.addProperty("resultado", conta.favoritos.contains(ids.get(0)));
        return r;
    }

    /** The ids in midia_id ("4" or "4,9,12"), or null when one of them is not a media. */
    private List<String> ids(Map<String, String> p) {
        List<String> ids = new ArrayList<>();
        for (String id : p.getOrDefault("midia_id", "").split(",")) {
            if (!midias.containsKey(id.trim())) {
                return null;
            }
            ids.add(id.trim());
        }
        return ids;
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject pagina(List<JsonObject> lista, Map<String, String> p) {
        int pagina = Math.max(1, inteiro(p.get("pagina"), 1));
        int quantidade = Math.max(1, inteiro(p.get("quantidade"), 20));
        int de = Math.min(lista.size(), (pagina - 1) * quantidade);
        return resultados(lista.subList(de, Math.min(lista.size(), de + quantidade)), lista.size());
    }

    private static int inteiro(String s, int padrao) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return padrao;
        }
    }

    private JsonObject resultados(List<JsonObject> lista, int registros) {
        JsonObject r = new JsonObject();
        r.add("resultados", gson.toJsonTree(lista));
        JsonObject paginacao = new JsonObject();
        paginacao.addProperty("registros", registros);
        r.add("paginacao", paginacao);
        return r;
    }

    private static JsonObject sucesso(boolean ok) {
        JsonObject r = new JsonObject();
        r.addProperty("sucesso", ok);
        r.addProperty("success", ok);
        return r;
    }

    private static JsonObject erro(String mensagem) {
        JsonObject r = sucesso(false);
        r.addProperty("mensagem", mensagem);
        return r;
    }

    private static MockResponse html(String titulo, String corpo) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html lang=\"pt-BR\"><head><meta charset=\"utf-8\"><title>" + titulo
                        + "</title></head><body><h1>" + titulo + "</h1>" + corpo + "</body></html>");
    }

    /** A small solid picture, its colour taken from the name. */
    private byte[] imagem(String nome) {
        return imagens.computeIfAbsent(nome, n -> {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            int cor = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65535f, 0.5f, 0.6f);
            for (int x = 0; x < img.getWidth(); x++) {
                for (int y = 0; y < img.getHeight(); y++) {
                    img.setRGB(x, y, cor);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    private static void padrao(JsonObject o, String campo, String valor) {
        if (!o.has(campo)) {
            o.addProperty(campo, valor);
        }
    }

    private static String str(JsonObject o, String campo) {
        JsonElement e = o == null ? null : o.get(campo);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String slug(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
