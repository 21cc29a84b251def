/*
 * Holds one media item as parsed from JSON through Gson. Fields marked @SerializedName take the
 * named snake_case key, and unannotated fields take the key equal to their own name. The outer
 * class carries flat strings, numeric ids and flags, plus references to nested inner types:
 * subtitles, stream profiles, audio, FaixaEtaria, Vigencia windows, metrics and two photo lists.
 * Every type here implements Serializable, so the whole object graph can go through Java
 * serialization. Apart from plain accessors, the only logic is getNoFotoPessoa, which picks one
 * photo entry by categoria from a list handed to it.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Midia implements Serializable {

    /**
     * The UID is fixed, so Java serialization keeps accepting earlier serialized forms after
     * fields are added or removed. Changing this number makes those forms fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -2497154646622567524L;

    /**
     * Numeric ids start at Long.MIN_VALUE rather than 0, and idIbms and idGloboVideos do the same.
     * To detect an id that was never assigned, compare against Long.MIN_VALUE, not 0.
     */
    private long id = Long.MIN_VALUE;
    @SerializedName("id_midia")
    private String idMidia = "";
    @SerializedName("id_ibms")
    private long idIbms = Long.MIN_VALUE;
    /**
     * String fields start as empty strings, so a new instance returns "" rather than null until
     * something sets them. The one exception is label, which has no initializer and starts null.
     */
    private String titulo = "";
    @SerializedName("titulo_portugues")
    private String tituloPortugues = "";
    @SerializedName("titulo_original")
    private String tituloOriginal = "";
    @SerializedName("titulo_secundario")
    private String tituloSecundario = "";
    private String slug = "";
    private String natureza = "";
    private String imagem = "";
    @SerializedName("imagem_alta")
    private String imagemAlta = "";
    @SerializedName("frame_baixa")
    private String frameBaixa = "";
    @SerializedName("frame_alta")
    private String frameAlta = "";
    private String frame = "";
    @SerializedName("thumb_baixa")
    private String thumbBaixa = "";
    @SerializedName("imagem_baixa")
    private String imagemBaixa = "";
    private String duracao = "";
    private String modelo = "";
    /**
     * This is a boxed Boolean that starts false. Gson writes the key fechado straight into the
     * field by reflection, so it bypasses isFechado() and setIsFechado().
     */
    @SerializedName("fechado")
    private Boolean isFechado = false;
    @SerializedName("hd")
    private Boolean isHd = false;
    /**
     * Nested objects and lists start null, unlike the strings. Gson leaves a field at its initial
     * value when its key is absent, so callers must null-check these before use.
     */
    private Metadados metadados = null;
    /**
     * The full list of validity windows is kept apart from the flattened current window in
     * vigenciaAtualInicio and vigenciaAtualFim. No code here keeps the two consistent.
     */
    private ArrayList<Vigencia> vigencias = null;    
    private Legenda legenda = null;
    private Videos videos = null;
    private Audio audio = null;
    @SerializedName("faixa_etaria")
    private FaixaEtaria faixaEtaria = null;
    @SerializedName("vigencia_atual_inicio")
    private String vigenciaAtualInicio = "";
    @SerializedName("vigencia_atual_fim")
    private String vigenciaAtualFim = "";
    /**
     * This is a boxed flag that starts false. Its getter is getVigente rather than an is-prefixed
     * name.
     */
    private Boolean vigente = false;    
    private String canal = "";
    private Progress progress = null;
    private String url = "";
	private ArrayList<Metrica> metricas = null;
    @SerializedName("id_globo_videos")
    private long idGloboVideos = Long.MIN_VALUE;
    /**
     * Unlike every other String field, label has no initializer, so getLabel() returns null until
     * it is set or read from JSON.
     */
    private String label;
    /**
     * The keys fotos_lutador1 and fotos_lutador2 fill two separate lists. Both stay null when
     * their key is missing, which matters because getNoFotoPessoa iterates whichever list it is
     * given.
     */
    @SerializedName("fotos_lutador1")
    private ArrayList<FotosPessoa> fotosPessoa1 = null;
    @SerializedName("fotos_lutador2")
    private ArrayList<FotosPessoa> fotosPessoa2 = null;

    public long getId() {
        return this.id;
    }
    
    /**
     * Returns the first entry in pessoa whose categoria equals the argument. If nothing matches or
     * the list is empty, it returns a new FotosPessoa whose four strings are all empty. The list
     * must not be null (getFotosPessoa1() and getFotosPessoa2() both start null), because the
     * for-each loop then throws NullPointerException. An entry whose categoria is null also
     * throws, since equals is called on it. Example: with entries "a" and "b", the argument "b"
     * returns the second entry and "c" returns the empty fallback.
     */
    public FotosPessoa getNoFotoPessoa(String categoria, ArrayList<FotosPessoa> pessoa) {
        for (FotosPessoa fotosPessoa : pessoa) {
            if (fotosPessoa.getCategoria().equals(categoria)) {
            	return fotosPessoa;
            }
        }
    	// The fallback is an inner-class instance bound to this Midia and is never added to the
    	// list. Each miss therefore creates a fresh object, and changes to it are not kept.
    	FotosPessoa novoFotosPessoa = new FotosPessoa();
    	return novoFotosPessoa;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdMidia() {
        return this.idMidia;
    }

    public void setIdMidia(String idMidia) {
        this.idMidia = idMidia;
    }

    public long getIdIbms() {
        return this.idIbms;
    }

    public void setIdIbms(long idIbms) {
        this.idIbms = idIbms;
    }

    public String getTitulo() {
        return this.titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTituloOriginal() {
        return this.tituloOriginal;
    }

    public void setTituloOriginal(String tituloOriginal) {
        this.tituloOriginal = tituloOriginal;
    }

    public String getSlug() {
        return this.slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getNatureza() {
        return this.natureza;
    }

    public void setNatureza(String natureza) {
        this.natureza = natureza;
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

    /**
     * Returns the boxed value. Assigning it to a primitive boolean throws NullPointerException if
     * the field was set to null.
     */
    public Boolean isFechado() {
        return this.isFechado;
    }

    public void setIsFechado(Boolean isFechado) {
        this.isFechado = isFechado;
    }

    public Boolean isHd() {
        return this.isHd;
    }

    public void setIsHd(Boolean isHd) {
        this.isHd = isHd;
    }

    public Metadados getMetadados() {
        return this.metadados;
    }

    public void setMetadados(Metadados metadados) {
        this.metadados = metadados;
    }

    public Audio getAudio() {
        return this.audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public FaixaEtaria getFaixaEtaria() {
        return this.faixaEtaria;
    }

    public void setFaixaEtaria(FaixaEtaria faixaEtaria) {
        this.faixaEtaria = faixaEtaria;
    }

    public String getModelo() {
        return this.modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }
	
    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list change
     * this Midia. The same holds for the other list and object getters here.
     */
    public ArrayList<Vigencia> getVigencias() {
		return vigencias;
	}

	public void setVigencias(ArrayList<Vigencia> vigencias) {
		this.vigencias = vigencias;
	}

    public Legenda getLegenda() {
		return legenda;
	}

	public void setLegenda(Legenda legenda) {
		this.legenda = legenda;
	}

	public Videos getVideos() {
        return this.videos;
    }

    public void setVideos(Videos videos) {
        this.videos = videos;
    }

    public String getVigenciaAtualInicio() {
        return this.vigenciaAtualInicio;
    }

    public void setVigenciaAtualInicio(String vigenciaAtualInicio) {
        this.vigenciaAtualInicio = vigenciaAtualInicio;
    }

    public String getVigenciaAtualFim() {
        return this.vigenciaAtualFim;
    }

    public void setVigenciaAtualFim(String vigenciaAtualFim) {
        this.vigenciaAtualFim = vigenciaAtualFim;
    }

    public Boolean getVigente() {
        return this.vigente;
    }

    public void setVigente(Boolean vigente) {
        this.vigente = vigente;
    }

    public String getCanal() {
        return this.canal;
    }

    public void setCanal(String canal) {
        this.canal = canal;
    }

    public Progress getProgress() {
        return this.progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<Metrica> getMetricas() {
		return metricas;
	}

	public void setMetricas(ArrayList<Metrica> metricas) {
		this.metricas = metricas;
	}

	public long getIdGloboVideos() {
		return idGloboVideos;
	}

	public void setIdGloboVideos(long idGloboVideos) {
		this.idGloboVideos = idGloboVideos;
	}

    public String getTituloSecundario() {
        return tituloSecundario;
    }

    public void setTituloSecundario(String tituloSecundario) {
        this.tituloSecundario = tituloSecundario;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImagemBaixa() {
        return imagemBaixa;
    }

    public void setImagemBaixa(String imagemBaixa) {
        this.imagemBaixa = imagemBaixa;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getImagemAlta() {
        return imagemAlta;
    }

    public void setImagemAlta(String imagemAlta) {
        this.imagemAlta = imagemAlta;
    }

    public String getTituloPortugues() {
        return tituloPortugues;
    }

    public void setTituloPortugues(String tituloPortugues) {
        this.tituloPortugues = tituloPortugues;
    }

    public ArrayList<FotosPessoa> getFotosPessoa1() {
        return fotosPessoa1;
    }

    public void setFotosPessoa1(ArrayList<FotosPessoa> fotosPessoa1) {
        this.fotosPessoa1 = fotosPessoa1;
    }

    public ArrayList<FotosPessoa> getFotosPessoa2() {
        return fotosPessoa2;
    }

    public void setFotosPessoa2(ArrayList<FotosPessoa> fotosPessoa2) {
        this.fotosPessoa2 = fotosPessoa2;
    }

    public String getThumbBaixa() {
        return thumbBaixa;
    }

    public void setThumbBaixa(String thumbBaixa) {
        this.thumbBaixa = thumbBaixa;
    }

    public String getFrameAlta() {
        return frameAlta;
    }

    public void setFrameAlta(String frameAlta) {
        this.frameAlta = frameAlta;
    }

    public String getFrameBaixa() {
        return frameBaixa;
    }

    public void setFrameBaixa(String frameBaixa) {
        this.frameBaixa = frameBaixa;
    }

    /**
     * Pairs a chave with its descricao, and both start empty. Like every nested type in this file,
     * it is a non-static inner class. Each instance therefore holds a reference to an enclosing
     * Midia, and Java serialization writes that Midia out along with it.
     */
    public class FaixaEtaria implements Serializable {

        private static final long serialVersionUID = -5216646333631481651L;
        private String chave = "";
        private String descricao = "";

        public String getChave() {
            return chave;
        }

        public void setChave(String chave) {
            this.chave = chave;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

    }

    /**
     * dublado and original are ints that start at Integer.MIN_VALUE, so an unassigned value can be
     * told apart from 0. Playback declares its own Audio with the same shape; the two types are
     * distinct and cannot be assigned to each other.
     */
    public class Audio implements Serializable {

        private static final long serialVersionUID = -208069686893880165L;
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

    /**
     * Holds one inicio/fim pair as raw strings. Nothing here parses them or checks their order, so
     * a fim earlier than inicio is stored as given.
     */
    public class Vigencia implements Serializable {

        private static final long serialVersionUID = -3397846648872192181L;
        private String inicio = "";
        private String fim = "";

        public String getInicio() {
            return this.inicio;
        }

        public void setInicio(String inicio) {
            this.inicio = inicio;
        }

        public String getFim() {
            return this.fim;
        }

        public void setFim(String fim) {
            this.fim = fim;
        }

    }

    /**
     * All eight strings start empty and carry no key annotations, so each one is filled from the
     * JSON key equal to its field name.
     */
    public class Metrica implements Serializable {

        private static final long serialVersionUID = 1641270263903897671L;
        /**
         * campos como acao, categoria e etc...
        */
        private String operacao = "";
        private String categoria = "";
        private String acao = "";
        private String rotulo = "";
        private String slot = "";
        private String nome = "";
        private String tipo = "";
        private String valor = "";

		public String getOperacao() {
			return operacao;
		}

		public void setOperacao(String operacao) {
			this.operacao = operacao;
		}

		public String getCategoria() {
			return categoria;
		}

		public void setCategoria(String categoria) {
			this.categoria = categoria;
		}

		public String getAcao() {
			return acao;
		}

		public void setAcao(String acao) {
			this.acao = acao;
		}

		public String getRotulo() {
			return rotulo;
		}

		public void setRotulo(String rotulo) {
			this.rotulo = rotulo;
		}

		public String getSlot() {
			return slot;
		}

		public void setSlot(String slot) {
			this.slot = slot;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public String getTipo() {
			return tipo;
		}

		public void setTipo(String tipo) {
			this.tipo = tipo;
		}

		public String getValor() {
			return valor;
		}

		public void setValor(String valor) {
			this.valor = valor;
		}

    }

    /**
     * Holds three independent strings, xml, srt and ttml, each empty until set. Nothing here
     * chooses among them.
     */
    public class Legenda implements Serializable {

        private static final long serialVersionUID = 194462737962892925L;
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
     * Holds two stream variants, each a Video with its own Profile entries. Either variant stays
     * null when its key is absent.
     */
    public class Videos implements Serializable {

        private static final long serialVersionUID = 7170784440797650524L;
        private Video hls = null;
        /**
         * Gson reads the key smooth-streamming exactly as spelled. Renaming this field has no
         * effect on parsing, but changing the annotation value does.
         */
        @SerializedName("smooth-streamming")
        private Video smoothStreaming = null;

        public Video getHls() {
            return this.hls;
        }

        public void setHls(Video hls) {
            this.hls = hls;
        }

        public Video getSmoothStreaming() {
            return this.smoothStreaming;
        }

        public void setSmoothStreaming(Video smoothStreaming) {
            this.smoothStreaming = smoothStreaming;
        }

        /**
         * baixa, media and alta each hold a Profile or stay null. No code here picks one or falls
         * back from one to another, so callers must choose and null-check.
         */
        public class Video implements Serializable {

            private static final long serialVersionUID = -2399273637619738862L;
            private Profile baixa = null;
            private Profile media = null;
            private Profile alta = null;

            public Profile getBaixa() {
                return this.baixa;
            }

            public void setBaixa(Profile baixa) {
                this.baixa = baixa;
            }

            public Profile getMedia() {
                return this.media;
            }

            public void setMedia(Profile media) {
                this.media = media;
            }

            public Profile getAlta() {
                return this.alta;
            }

            public void setAlta(Profile alta) {
                this.alta = alta;
            }

            /**
             * Wraps a single url string that is empty until set. Because it is nested three levels
             * deep as inner classes, creating one in code needs a Video, which needs a Videos,
             * which needs a Midia.
             */
            public class Profile implements Serializable {

                private static final long serialVersionUID = -4436246312762278379L;
                private String url = "";

                public String getUrl() {
                    return this.url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

            }
        }
    }

    /**
     * Three annotated keys differ from their field names: url_destaque_mobile fills urlDestaque,
     * url_busto fills urlItemMidia and url_pirulito fills urlImagemTrilho. categoria is the value
     * that getNoFotoPessoa compares against.
     */
    public class FotosPessoa implements Serializable {

        private static final long serialVersionUID = 1621203372961272323L;
        @SerializedName("url_destaque_mobile")
        private String urlDestaque = "";
        @SerializedName("url_busto")
        private String urlItemMidia = "";
        private String categoria = "";
        @SerializedName("url_pirulito")
        private String urlImagemTrilho = "";

        public String getUrlDestaque() {
            return urlDestaque;
        }

        public void setUrlDestaque(String urlDestaque) {
            this.urlDestaque = urlDestaque;
        }

        public String getUrlItemMidia() {
            return urlItemMidia;
        }

        public void setUrlItemMidia(String urlItemMidia) {
            this.urlItemMidia = urlItemMidia;
        }

        public String getCategoria() {
            return categoria;
        }

        public void setCategoria(String categoria) {
            this.categoria = categoria;
        }

        public String getUrlImagemTrilho() {
            return urlImagemTrilho;
        }

        public void setUrlImagemTrilho(String urlImagemTrilho) {
            this.urlImagemTrilho = urlImagemTrilho;
        }

    }

}
