<?xml version="1.0" encoding="UTF-8"?>
<!-- sols.xml -> param.sol for the soil named by $nomsol (defined in nomsol.tmp.xsl, which
     SticsUtilities.createSoilFile writes into user.dir).
     Output:
       nomsol <name>
       <param name> <value>            (one per param; option -> "nomParam choix")
       nblayers <n>
       layer <i> <col1> <col2> ...      (one per tableau, values in column order)
     Fails (xsl:message terminate) when no soil has that name. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="nomsol.tmp.xsl"/>
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:strip-space elements="*"/>
  <xsl:template match="/">
    <xsl:variable name="s" select="/sols/sol[@nom = string($nomsol)][1]"/>
    <xsl:if test="not($s)">
      <xsl:message terminate="yes">soil <xsl:value-of select="$nomsol"/> not found in sols.xml</xsl:message>
    </xsl:if>
    <xsl:value-of select="concat('nomsol ', $s/@nom, '&#10;')"/>
    <xsl:for-each select="$s//param[not(ancestor::choix) or ancestor::choix[1]/@code = ancestor::option[1]/@choix]">
      <xsl:value-of select="concat(@nom, ' ', normalize-space(.), '&#10;')"/>
    </xsl:for-each>
    <xsl:for-each select="$s//option">
      <xsl:value-of select="concat(@nomParam, ' ', @choix, '&#10;')"/>
    </xsl:for-each>
    <xsl:value-of select="concat('nblayers ', count($s//tableau), '&#10;')"/>
    <xsl:for-each select="$s//tableau">
      <xsl:value-of select="concat('layer ', position())"/>
      <xsl:for-each select="colonne">
        <xsl:value-of select="concat(' ', normalize-space(.))"/>
      </xsl:for-each>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
