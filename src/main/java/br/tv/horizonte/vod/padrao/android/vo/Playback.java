/*
 * Holds one playback response as parsed through Gson. It carries an autorizado flag with a motivo,
 * titles, image, duration and a progresso value, plus nested inner types for stream variants,
 * Vinheta, subtitles and audio. Its Videos, Legenda and Audio are separate types from the
 * same-named ones in Midia. Videos here has four variants, each with dublado and original strings,
 * rather than quality profiles. Only tituloOriginal is annotated, so every other key matches its
 * field name.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Playback implements Serializable{

    /**
     * The UID is fixed, so earlier serialized forms stay readable after fields change, as long as
     * this number is left alone.
     */
    private static final long serialVersionUID = 1133379606143433335L;

    @SerializedName("titulo_original")
    private String tituloOriginal = "";
    private Videos videos = null;
    private String imagem = "";
    private String duracao = "";
    private Legenda legenda = null;
    /**
     * Starts false, so an instance never filled from JSON reads as not authorized. It is boxed, so
     * unboxing a null value throws NullPointerException.
     */
    private Boolean autorizado = false;
    /**
     * Double.MIN_VALUE is the smallest positive double (about 4.9e-324), not the most negative
     * one. An unset value is therefore above 0, and only a comparison with Double.MIN_VALUE itself
     * detects it.
     */
    private double progresso = Double.MIN_VALUE;
    private String titulo = "";
    private Audio audio = null;
    private String motivo = "";
    private Vinheta vinheta = null;

    public String getTituloOriginal() {
        return this.tituloOriginal;
    }

    public void setTituloOriginal(String tituloOriginal) {
        this.tituloOriginal = tituloOriginal;
    }

    public Videos getVideos() {
        return this.videos;
    }

    public void setVideos(Videos videos) {
        this.videos = videos;
    }

    public String getImagem() {
        return this.imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public String getDuracao() {
        return this.duracao;
    }

    public void setDuracao(String duracao) {
        this.duracao = duracao;
    }

    public Legenda getLegenda() {
        return this.legenda;
    }

    public void setLegenda(Legenda legenda) {
        this.legenda = legenda;
    }

    public Boolean getAutorizado() {
        return this.autorizado;
    }

    public void setAutorizado(Boolean autorizado) {
        this.autorizado = autorizado;
    }

    public String getTitulo() {
        return this.titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public Audio getAudio() {
        return this.audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public String getMotivo() {
        return this.motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public double getProgresso() {
        return progresso;
    }

    public void setProgresso(double progresso) {
        this.progresso = progresso;
    }

    public Vinheta getVinheta() {
        return vinheta;
    }

    public void setVinheta(Vinheta vinheta) {
        this.vinheta = vinheta;
    }

    /**
     * Holds two variants, ss and hls, each a TipoVinheta with one url string. Either stays null
     * when its key is absent.
     */
    public class Vinheta implements Serializable {

        private static final long serialVersionUID = -5356371238195425940L;
        private TipoVinheta ss = null;
        private TipoVinheta hls = null;

        public TipoVinheta getSs() {
            return ss;
        }

        public void setSs(TipoVinheta ss) {
            this.ss = ss;
        }

        public TipoVinheta getHls() {
            return hls;
        }

        public void setHls(TipoVinheta hls) {
            this.hls = hls;
        }

        public class TipoVinheta implements Serializable {
            private static final long serialVersionUID = 2305093278137309745L;
            private String url = "";

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

        }

    }

    /**
     * Holds four Video variants read from the keys ss, hls, globovideosurl and globovideos. All
     * start null, and nothing here picks one or falls back from one to another.
     */
    public class Videos implements Serializable {

        private static final long serialVersionUID = 4231764937193270943L;
        private Video ss = null;
        private Video hls = null;
        private Video globovideosurl = null;
        private Video globovideos = null;

        public Video getHls() {
            return hls;
        }

        public void setHls(Video hls) {
            this.hls = hls;
        }

        public Video getSs() {
            return ss;
        }

        public void setSs(Video ss) {
            this.ss = ss;
        }

        public Video getGlobovideosurl() {
            return globovideosurl;
        }

        public void setGlobovideosurl(Video globovideosurl) {
            this.globovideosurl = globovideosurl;
        }

        public Video getGlobovideos() {
            return globovideos;
        }

        public void setGlobovideos(Video globovideos) {
            this.globovideos = globovideos;
        }

        /**
         * Holds two strings, dublado and original, both empty until set. Here they are strings,
         * while the int fields with the same names in Audio start at Integer.MIN_VALUE.
         */
        public class Video implements Serializable {

            private static final long serialVersionUID = -6034380632312835295L;
            private String dublado = "";
            private String original = "";
            
            public String getDublado() {
                return dublado;
            }
            public void setDublado(String dublado) {
                this.dublado = dublado;
            }
            public String getOriginal() {
                return original;
            }
            public void setOriginal(String original) {
                this.original = original;
            }
        }
        
    }

	/**
	 * This type has the same shape as Midia's Legenda, but the two cannot be assigned to each
	 * other.
	 */
	public class Legenda implements Serializable {

		private static final long serialVersionUID = -5003840666855585347L;
		private String xml = "";
        private String srt = "";
        private String ttml = "";

        public String getXml() {
            return this.xml;
        }

        public void setXml(String xml) {
            this.xml = xml;
        }

        public String getSrt() {
            return this.srt;
        }

        public void setSrt(String srt) {
            this.srt = srt;
        }

        public String getTtml() {
            return this.ttml;
        }

        public void setTtml(String ttml) {
            this.ttml = ttml;
        }

    }

	/**
	 * dublado and original start at Integer.MIN_VALUE so an unassigned value differs from 0. This
	 * type is distinct from Midia's Audio despite the identical fields.
	 */
	public class Audio implements Serializable {

		private static final long serialVersionUID = 5826775800957604197L;
		private String parametro = "";
        private int dublado = Integer.MIN_VALUE;
        private int original = Integer.MIN_VALUE;
        private String tipo = "";

        public String getParametro() {
            return this.parametro;
        }

        public void setParametro(String parametro) {
            this.parametro = parametro;
        }

        public int getDublado() {
            return this.dublado;
        }

        public void setDublado(int dublado) {
            this.dublado = dublado;
        }

        public int getOriginal() {
            return this.original;
        }

        public void setOriginal(int original) {
            this.original = original;
        }

        public String getTipo() {
            return this.tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

    }
	
}
