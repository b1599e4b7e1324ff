<?xml version="1.0" encoding="UTF-8"?>
<!-- *_ini.xml -> ficini.txt. One "name value..." line per item; plants above nbplantes are skipped.
       nbplantes N
       <elem>_<dominance> value           (stade0, lai0, masec0, QNplante0, magrain0, zrac0, resperenne0)
       densinitial_<dominance> v1 .. v5
       hinit v1 .. v5 / NO3init v1 .. v5 / NH4init v1 .. v5
     Empty values are written as 0. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:strip-space elements="*"/>
  <xsl:template match="/initialisations">
    <xsl:variable name="n" select="number(normalize-space(nbplantes))"/>
    <xsl:text>nbplantes </xsl:text><xsl:value-of select="$n"/><xsl:text>&#10;</xsl:text>
    <xsl:for-each select="plante[number(@dominance) &lt;= $n]">
      <xsl:variable name="d" select="@dominance"/>
      <xsl:for-each select="*[not(self::densinitial)]">
        <xsl:value-of select="concat(local-name(), '_', $d, ' ')"/>
        <xsl:call-template name="val"><xsl:with-param name="v" select="normalize-space(.)"/></xsl:call-template>
        <xsl:text>&#10;</xsl:text>
      </xsl:for-each>
      <xsl:value-of select="concat('densinitial_', $d)"/>
      <xsl:for-each select="densinitial/horizon">
        <xsl:text> </xsl:text>
        <xsl:call-template name="val"><xsl:with-param name="v" select="normalize-space(.)"/></xsl:call-template>
      </xsl:for-each>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
    <xsl:for-each select="sol/*">
      <xsl:value-of select="local-name()"/>
      <xsl:for-each select="horizon">
        <xsl:text> </xsl:text>
        <xsl:call-template name="val"><xsl:with-param name="v" select="normalize-space(.)"/></xsl:call-template>
      </xsl:for-each>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>
  <xsl:template name="val">
    <xsl:param name="v"/>
    <xsl:choose>
      <xsl:when test="string-length($v) = 0">0</xsl:when>
      <xsl:otherwise><xsl:value-of select="$v"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
