<?xml version="1.0" encoding="UTF-8"?>
<!-- Generic converter for *_plt.xml, *_tec.xml, *_sta.xml, param_gen.xml, param_newform.xml.
     Output: one "name value" line per parameter, in document order.
     - param            -> "@nom value"
     - option           -> "@nomParam @choix", then only the content of the selected choix
     - optionv          -> only the param children whose @code equals the choix of the
                           option whose @nomParam equals this optionv's @nom
     - tv / variete     -> every variety, preceded by "variete <name>"
     - ta               -> "nb_interventions <n>" then one "colname value" per cell
     - tableau          -> one "colname value" per cell
     Headers (ta_entete, tableau_entete) produce nothing. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:strip-space elements="*"/>

  <xsl:template match="param">
    <xsl:call-template name="line">
      <xsl:with-param name="k" select="@nom"/>
      <xsl:with-param name="v" select="normalize-space(.)"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="option">
    <xsl:call-template name="line">
      <xsl:with-param name="k" select="@nomParam"/>
      <xsl:with-param name="v" select="@choix"/>
    </xsl:call-template>
    <xsl:apply-templates select="choix[@code = current()/@choix]/*"/>
  </xsl:template>

  <xsl:template match="optionv">
    <xsl:variable name="c" select="(//option[@nomParam = current()/@nom])[1]/@choix"/>
    <xsl:apply-templates select="param[not($c) or @code = $c]"/>
  </xsl:template>

  <xsl:template match="variete">
    <xsl:call-template name="line">
      <xsl:with-param name="k" select="'variete'"/>
      <xsl:with-param name="v" select="translate(@nom, ' ', '_')"/>
    </xsl:call-template>
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="ta">
    <xsl:call-template name="line">
      <xsl:with-param name="k" select="'nb_interventions'"/>
      <xsl:with-param name="v" select="@nb_interventions"/>
    </xsl:call-template>
    <xsl:apply-templates select="intervention"/>
  </xsl:template>

  <xsl:template match="intervention|tableau">
    <xsl:for-each select="colonne">
      <xsl:call-template name="line">
        <xsl:with-param name="k" select="@nom"/>
        <xsl:with-param name="v" select="normalize-space(.)"/>
      </xsl:call-template>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="ta_entete|tableau_entete|choix"/>

  <!-- a value that is empty is written as "null" so every line has two fields -->
  <xsl:template name="line">
    <xsl:param name="k"/>
    <xsl:param name="v"/>
    <xsl:value-of select="$k"/>
    <xsl:text> </xsl:text>
    <xsl:choose>
      <xsl:when test="string-length($v) = 0">null</xsl:when>
      <xsl:otherwise><xsl:value-of select="$v"/></xsl:otherwise>
    </xsl:choose>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
