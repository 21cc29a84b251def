package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Facets of a faceted search: a group (Item) per facet, each with its values (ItemFiltro). An
 * ItemFiltro's url is the complete API URL of the media having that value, with "quantidade=1"
 * and "pagina=1", which the screens replace.
 */
public class Filtro implements Serializable {

    private static final long serialVersionUID = -6410270853118765802L;

    private ArrayList<Item> itens = null;

    /**
     * Every facet value of every group, in order; empty when there are none.
     */
    public ArrayList<Item.ItemFiltro> getItensFiltro() {
        // This builds a new list on every call, so changing it leaves the facets untouched. A null
        // group list or value list is skipped rather than failing.
        ArrayList<Item.ItemFiltro> itensFiltro = new ArrayList<Item.ItemFiltro>();
        if (itens != null) {
            for (Item item : itens) {
                if (item.itens != null) {
                    itensFiltro.addAll(item.itens);
                }
            }
        }
        return itensFiltro;
    }

    public class Item implements Serializable {

        private static final long serialVersionUID = 1270493411752036913L;

        /**
         * This is null when the JSON gives the group no values, and getItensFiltro then skips the
         * group.
         */
        private ArrayList<ItemFiltro> itens = null;

        public class ItemFiltro implements Serializable {

            private static final long serialVersionUID = -7737512713536917349L;

            private String nome = null;
            private int quantidade = 0;
            private String url = null;

            public String getNome() {
                return nome;
            }

            public int getQuantidade() {
                return quantidade;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
