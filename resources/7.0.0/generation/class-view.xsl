<?xml version="1.0" encoding="UTF-8"?>
<!-- The view of a class that other classes and deploy units include: its information, interface, data and types. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/equipment-model">
    <class-view>
      <xsl:copy-of select="information | interface | data | custom-types"/>
    </class-view>
  </xsl:template>
</xsl:stylesheet>
