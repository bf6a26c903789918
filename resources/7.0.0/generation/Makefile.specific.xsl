<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="name"/>
  <xsl:template match="/"># Make settings of <xsl:value-of select="$name"/>, kept by the synchronization
</xsl:template>
</xsl:stylesheet>
