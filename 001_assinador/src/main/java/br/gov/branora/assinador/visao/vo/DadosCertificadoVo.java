/*
 * Carries one entry of certificate details for display: a type code, a title, a label, a
 * description and a font, all mutable through setters. DadosCertificadoRenderer shows the title
 * and picks the icon by looking the type code up among its four type constants.
 */
package br.gov.branora.assinador.visao.vo;

import java.awt.Font;
import java.io.Serializable;

public class DadosCertificadoVo implements Serializable {

    /**
     * Stays 0, the renderer's FIXO code, when the no-argument constructor is used.
     */
    private int tipo;
    private String titulo;
    private String rotulo;
    private String descricao;
    private Font font;

    public DadosCertificadoVo() {
    }

    public DadosCertificadoVo(int _tipo) {
        this.tipo = _tipo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String _titulo) {
        this.titulo = _titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String _descricao) {
        this.descricao = _descricao;
    }

    public String getRotulo() {
        return rotulo;
    }

    public void setRotulo(String _rotulo) {
        this.rotulo = _rotulo;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int _tipo) {
        this.tipo = _tipo;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font _font) {
        this.font = _font;
    }

    @Override
    public String toString() {
        // Without a title, falls back to Object's identity string so toString does not return
        // null.
        if (getTitulo() == null) {
            return super.toString();
        }

        return getTitulo().toString();
    }

}
